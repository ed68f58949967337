/*
 * Suspending MainActivity extension that clears all cards after a delete.
 */
package by.peltelin.avid.android.avidreader.ui

internal suspend fun MainActivity.clearCardsAfterDelete() {
    clearAllCards()
}
