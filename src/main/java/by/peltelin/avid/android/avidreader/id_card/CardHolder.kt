/*
 * Keeps at most one current card in memory and tells an optional, replaceable listener when a card
 * is set or cleared.
 */
package by.peltelin.avid.android.avidreader.id_card

import android.util.Log
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.CardEventListener
import by.peltelin.avid.android.avidreader.intf.CardProvider

class CardHolder(// listener
    private var cardEventListener: CardEventListener?
) :
    CardProvider {

    // card
    private var card: Card? = null

    fun getCardEventListener(): CardEventListener? {
        return cardEventListener
    }

    fun setCardEventListener(cardEventListener: CardEventListener?) {
        this.cardEventListener = cardEventListener
    }

    override fun getCurrentCard(): Card? {
        return card
    }

    override fun setCurrentCard(card: Card) {
        Log.v(TAG, "setCurrentCard: card=${card.serial}")
        this.card = card
        cardEventListener?.onCardAdded(card)
    }

    override fun clearCurrentCard() {
        Log.d(TAG, "clearCurrentCard")
        // The old card is captured before the field is nulled so the listener receives the removed
        // card, or null if none was loaded.
        val card = card
        this.card = null
        cardEventListener?.onCardCleared(card)
    }

    override val isCurrentCardLoaded: Boolean
        get() = null != card

    /**
     * Returns an empty string when no card is loaded.
     */
    override val currentCardSerial: String
        get() = card?.serial ?: ""

    companion object {
        private const val TAG = "CardHolder"
    }
}
