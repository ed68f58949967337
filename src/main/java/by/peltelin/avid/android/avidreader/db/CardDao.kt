package by.peltelin.avid.android.avidreader.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO of the card table; CardDao_Impl implements it. The writes suspend, the loads block, and
 * getAll and getBySerial emit again after each change to the table.
 */
@Dao
interface CardDao {
    @Query("SELECT * FROM card ORDER BY uid desc")
    fun getAll(): Flow<List<Card>>

    @Query("SELECT * FROM card WHERE serial = :serial")
    fun getBySerial(serial: String?): Flow<List<Card>>

    @Query("SELECT count(*) FROM card")
    fun getCardCount(): Int

    @Query("SELECT * FROM card WHERE uid IN (:cardIds)")
    fun loadAllByIds(cardIds: IntArray): List<Card>

    @Query("SELECT * FROM card ORDER BY uid desc")
    fun loadAll(): List<Card>

    @Query("SELECT * FROM card WHERE lich = :lich")
    fun loadAllByLich(lich: String?): List<Card>

    /**
     * Null when no card has this serial.
     */
    @Query("SELECT * FROM card WHERE serial = :serial")
    fun loadBySerial(serial: String?): Card?

    @Insert
    suspend fun insert(card: Card)

    @Insert
    suspend fun insertAll(vararg cards: Card)

    @Delete
    suspend fun delete(card: Card)

    @Query("UPDATE Card set apiKey = :apiKey where serial = :serial")
    suspend fun updateApiKey(serial: String?, apiKey: String?)

    @Query("DELETE FROM Card")
    suspend fun clearAllCards()

    @Query("UPDATE Card SET apiKey = ''")
    suspend fun clearRegistrations()
}
