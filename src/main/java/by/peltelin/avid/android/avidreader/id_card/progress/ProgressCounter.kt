/*
 * Per-command operation counter: reset, count one named operation, report current and total
 * counts.
 */
package by.peltelin.avid.android.avidreader.id_card.progress

interface ProgressCounter {
    fun resetCounter()
    fun countSingleOperation(name: String)

    val currentProgress: Int
    val totalProgress: Int
}
