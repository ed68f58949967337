package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.db.Card

interface CardEventListener {
    fun onCardAdded(card: Card)

    /**
     * card is the card that was current, or null if there was none.
     */
    fun onCardCleared(card: Card?)
}
