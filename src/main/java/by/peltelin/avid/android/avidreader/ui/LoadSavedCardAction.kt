/*
 * Wraps showing the current card as a no-argument function for the activity.
 */
package by.peltelin.avid.android.avidreader.ui

/**
 * Показ текущей карты
 */
class LoadSavedCardAction(private val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        activity.showCurrentCard()
    }
}
