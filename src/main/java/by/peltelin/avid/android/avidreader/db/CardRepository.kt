/*
 * Forwards each call to CardDao unchanged and adds no caching or threading of its own.
 */
package by.peltelin.avid.android.avidreader.db

import androidx.annotation.WorkerThread
import kotlinx.coroutines.flow.Flow

/** Repository giving access to the stored cards through [CardDao]. */
class CardRepository(private val cardDao: CardDao) {
    /**
     * Read once at construction; each emission of the DAO flow delivers a fresh full list to
     * collectors.
     */
    val allCards: Flow<List<Card>> = cardDao.getAll()
    /**
     * This is a getter, so every read runs a new count query instead of returning a stored number.
     */
    val cardCount: Int get() = cardDao.getCardCount()

    fun loadAll(): List<Card> {
        return cardDao.loadAll()
    }

    fun loadAllByLich(lich: String): List<Card> {
        return cardDao.loadAllByLich(lich)
    }

    /**
     * Null when no card has this serial.
     */
    fun loadBySerial(serial: String): Card? {
        return cardDao.loadBySerial(serial)
    }

    /**
     * insert makes no suspending call itself, yet staying suspend keeps callers inside a
     * coroutine.
     */
    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun insert(card: Card) {
        cardDao.insert(card)
    }

    suspend fun updateApiKey(serial: String, apiKey: String?) {
        cardDao.updateApiKey(serial, apiKey)
    }

    suspend fun delete(card: Card) {
        cardDao.delete(card)
    }

    suspend fun clearAllCards(){
        cardDao.clearAllCards()
    }

    suspend fun clearRegistrations(){
        cardDao.clearRegistrations()
    }

}
