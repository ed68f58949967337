/*
 * Wraps the card database repository and turns a card's raw data groups into display strings.
 * Saving runs in a coroutine on the IO dispatcher: a card is skipped when it has no serial or its
 * serial is already stored, otherwise it is inserted and reloaded to pick up its uid, and only
 * then handed to the caller's callback. Each data-group extractor decodes a Base64 string, parses
 * it with AsnParser and falls back to an empty string or null when the input is null. The
 * localized helpers pick a field by the current locale language and fall back to another field
 * when the chosen one is empty.
 */
package by.peltelin.avid.android.avidreader.db

import android.content.Context
import android.util.Log

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.id_card.AsnParser
import by.peltelin.avid.android.avidreader.id_card.data.Document
import by.peltelin.avid.android.avidreader.id_card.data.PlaceOfBirth
import by.peltelin.avid.android.avidreader.util.CommonUtils
import by.peltelin.avid.android.avidreader.util.DateUtil
import by.peltelin.avid.android.avidreader.util.StrUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class defines card db operations and card-related functions
 */
class CardDbUnit(private val appContext: Context) {

    /**
     * Resolved once per instance from the database returned by AppDatabase.getDatabase.
     */
    private val cardRepository: CardRepository = AppDatabase.getDatabase(appContext).repository()

    /**
     * Runs on the caller's thread, unlike saveCard, which moves its work to a coroutine.
     */
    fun loadCardBySerial(serial: String): Card? = cardRepository.loadBySerial(serial)

    fun getAllCards(): List<Card> = cardRepository.loadAll()

    /**
     * postFunc runs on the IO dispatcher thread, not the main thread. It is called only when a new
     * row was inserted, never for a duplicate serial or a null serial. The scope is created per
     * call and is not tied to any lifecycle.
     */
    fun saveCard(card: Card, postFunc: (card: Card) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            if (saveCardTask(card)) {
                postFunc(card)
            }
        }
    }

    /**
     * Returns false when there is no serial or the serial is already stored, so the duplicate
     * check and the insert both use the same serial.
     */
    private suspend fun saveCardTask(card: Card): Boolean {
        val sn = card.serial ?: return false
        cardRepository.loadBySerial(sn)?.let {
            Log.v(TAG, "saveDbTask: card already exists, lich=${card.lich}, serial=${card.serial}")
            return false
        }
        cardRepository.insert(card)
        // The card in hand takes the uid Room gave it, so that it can be deleted by it.
        card.uid = cardRepository.loadBySerial(sn)?.uid ?: 0
        Log.v(TAG, "saveDbTask: ${card.lich} saved")
        return true
    }

    suspend fun saveCardApiKeyTask(card: Card) {
        val sn = card.serial ?: return
        // Only the api key is written, matched by serial; a card without a serial changes nothing.
        cardRepository.updateApiKey(sn, card.apiKey)
        Log.v(TAG, "saveCardApiKeyTask: api key saved")
    }

    /**
     * Uses the context given at construction, so callers need not pass one.
     */
    fun extractSexStr(dg5: String?): String = Companion.extractSexStr(appContext, dg5)

    companion object {

        private const val TAG = "CardDbUnit"

        fun maskLich(lich: String?): String = StrUtils.maskBodyStr(lich)

        private fun extractDateOfBirth(dg4: String?): String {
            val der = dg4?.let { CommonUtils.fromBase64(it) }
            der?.let {
                return AsnParser.parseDG4(it).dateOfBirth ?: ""
            }
            return ""
        }

        // Only an 8-character value goes to DateUtil for long or short formatting; an empty result
        // or any other length is returned unchanged.
        fun extractDateOfBirthStr(dg4: String?, longFormat: Boolean): String {
            val simpleStr = extractDateOfBirth(dg4)
            return if (simpleStr.length == 8) {
                if (longFormat) DateUtil.localizeDateLongStr(simpleStr) else DateUtil.localizeDateShortStr(simpleStr)
            } else
                simpleStr
        }

        fun extractSex(dg5: String?): String {
            val der = dg5?.let { CommonUtils.fromBase64(it) }
            der?.let {
                return AsnParser.parseDG5(it).sex ?: ""
            }
            return ""
        }

        // A value of "M" or "F" maps to its string resource; an empty result, including one from a
        // null dg5, gives the unknown label.
        fun extractSexStr(context: Context, dg5: String?): String {
            val sex = extractSex(dg5)
            return when (sex) {
                "M" -> context.getString(R.string.male_sex)
                "F" -> context.getString(R.string.female_sex)
                else -> context.getString(R.string.unknown_sex)
            }
        }

        // Returns null when dg2 is null or does not decode, so callers must handle a missing
        // document.
        fun extractDocument(dg2: String?): Document? {
            val der = dg2?.let { CommonUtils.fromBase64(it) }
            var doc: Document? = null
            der?.let {
                doc = Document(AsnParser.parseDG2(it))
            }
            return doc
        }

        // Any language other than "be" uses the ru field, and an empty be field also falls back to
        // ru.
        fun extractPlaceLocalized(context: Context, placeOfBirth: PlaceOfBirth): String {
            val currentLanguage = CommonUtils.getCurrentLocaleLanguage(context)
            val placeLocalized = when (currentLanguage) {
                "ru" -> placeOfBirth.ru
                "be" -> placeOfBirth.be
                else -> placeOfBirth.ru
            }
            return if (placeLocalized.isEmpty()) placeOfBirth.ru else placeLocalized
        }

        // Any other language uses nameLa; an empty ru or be name falls back to nameLa, and a null
        // nameLa gives "".
        fun extractNameLocalized(context: Context, card: Card): String {
            val currentLanguage = CommonUtils.getCurrentLocaleLanguage(context)
            val nameLocalized = when (currentLanguage) {
                "ru" -> card.nameRu ?: ""
                "be" -> card.nameBe ?: ""
                else -> card.nameLa ?: ""
            }
            return if (nameLocalized.isEmpty()) card.nameLa ?: "" else nameLocalized
        }

        // Takes word 2 of the localized full name, while the last name below takes word 1, so the
        // full name is read as last name first.
        fun extractFirstNameLocalized(context: Context, card: Card): String {
            val full = extractNameLocalized(context, card)
            return StrUtils.getWord(full, 2)
        }

        fun extractLastNameLocalized(context: Context, card: Card): String {
            val full = extractNameLocalized(context, card)
            return StrUtils.getWord(full, 1)
        }

        // A type code outside "IF", "ID" and "IX" gives the unknown-type label.
        fun extractDocTypeLocalized(context: Context, type: String): String {
            return when (type) {
                "IF" -> context.getString(R.string.doc_type_if)
                "ID" -> context.getString(R.string.doc_type_id)
                "IX" -> context.getString(R.string.doc_type_ix)
                else -> context.getString(R.string.doc_type_unknown)
            }
        }
    }
}
