/*
 * Progress counter for ReadAndUnwrapSecret that adds one for every operation, whatever its name,
 * against a fixed total of 75.
 */
package by.peltelin.avid.android.avidreader.id_card.progress

class ReadAndUnwrapSecretProgressCounter: ProgressCounter {
    private var counter = 0
    override val totalProgress: Int = 75

    override fun resetCounter() {
        counter = 0
    }

    override fun countSingleOperation(name: String) {
        counter++
    }

    override val currentProgress: Int
        get() = counter

}
