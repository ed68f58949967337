package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.db.Card

interface CardReceiver : Cancellable {
    fun receiveCard(card: Card)

    /**
     * A receiver with nothing to undo when the choice is cancelled need not override this.
     */
    override fun cancel() {
    }
}
