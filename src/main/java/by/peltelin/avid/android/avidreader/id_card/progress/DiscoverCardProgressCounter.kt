/*
 * Progress counter for DiscoverCard in which only operations named exactly "Read:OP_IMPORT_CARD"
 * advance the count, and every other name is ignored.
 */
package by.peltelin.avid.android.avidreader.id_card.progress

// Max progress -> 163
class DiscoverCardProgressCounter : ProgressCounter {
    private var counter = 0
    override val totalProgress: Int = 163

    override fun resetCounter() {
        counter = 0
    }

    override fun countSingleOperation(name: String) {
        if (name == "Read:OP_IMPORT_CARD") {
            counter++
        }
    }

    override val currentProgress: Int
        get() = counter

}
