/*
 * Progress counter for LoadProcessCard that adds one for every operation, whatever its name,
 * toward its fixed total.
 */
package by.peltelin.avid.android.avidreader.id_card.progress

// Max progress -> 58
class LoadProcessCardProgressCounter : ProgressCounter {
    private var counter = 0
    override val totalProgress: Int = 58

    override fun resetCounter() {
        counter = 0
    }

    override fun countSingleOperation(name: String) {
        counter++
    }

    override val currentProgress: Int
        get() = counter

}
