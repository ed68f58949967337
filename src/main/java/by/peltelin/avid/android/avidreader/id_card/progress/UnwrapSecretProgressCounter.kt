/*
 * Progress counter for UnwrapSecret that adds one for every operation, whatever its name, against
 * a fixed total of 13.
 */
package by.peltelin.avid.android.avidreader.id_card.progress

class UnwrapSecretProgressCounter: ProgressCounter {
    private var counter = 0
    override val totalProgress: Int = 13

    override fun resetCounter() {
        counter = 0
    }

    override fun countSingleOperation(name: String) {
        counter++
    }

    override val currentProgress: Int
        get() = counter

}
