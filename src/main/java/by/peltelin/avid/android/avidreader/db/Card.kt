package by.peltelin.avid.android.avidreader.db

import android.content.Context
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import by.peltelin.avid.android.avidreader.id_card.data.Document
import by.peltelin.avid.android.avidreader.util.CommonUtils

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * A card as it is stored: its serial and files in Base64, the names and identification number
 * read from them, the terminal API key and the photo. The column order is the one CardDao_Impl
 * binds. dateOfExpiry, dateOfBirth and documentNumber are not stored.
 */
@Parcelize
@Entity
class Card(
    @PrimaryKey(autoGenerate = true) var uid: Int = 0,
    var serial: String? = null,
    var nameBe: String? = null,
    var nameRu: String? = null,
    var nameLa: String? = null,
    var lich: String? = null,
    var cfg: String? = null,
    var so: String? = null,
    var ds: String? = null,
    var dsc: String? = null,
    var eid_dg1: String? = null,
    var eid_dg2: String? = null,
    var eid_dg3: String? = null,
    var eid_dg4: String? = null,
    var eid_dg5: String? = null,
    var esign_name: String? = null,
    var esign_cert01: String? = null,
    var esign_skid01: String? = null,
    var esign_cert11: String? = null,
    var esign_skid11: String? = null,
    var mrtd_com: String? = null,
    var mrtd_sod: String? = null,
    var mrtd_dg1: String? = null,
    var mrtd_dg2: String? = null,
    var mrtd_dg11: String? = null,
    var mrtd_dg12: String? = null,
    var mrtd_dg14: String? = null,
    var mrtd_dg15: String? = null,
    var apiKey: String? = null,
    var photo: String? = null,
    @Ignore var dateOfExpiry: String? = null,
    @Ignore var dateOfBirth: String? = null,
    @Ignore var documentNumber: String? = null,
) : Parcelable {

    /**
     * Room needs no converter for these columns; the class only satisfies AppDatabase's
     * TypeConverters annotation.
     */
    class Converters

    /**
     * True when every file a card read yields is present, which is what saving, presenting the
     * card (HCE) and sending it to a terminal need.
     */
    val isCompleted: Boolean
        get() = fileColumns().values.none { it.isNullOrEmpty() }

    /**
     * A card is in the database once Room has given it a uid; a card just read keeps uid 0.
     */
    val isDbSaved: Boolean
        get() = uid != 0

    /**
     * The card's files never change for one serial, so the serial stands for a row's content.
     */
    val tag: String?
        get() = serial

    val serialBytes: ByteArray
        get() = serial?.let { CommonUtils.fromBase64(it) } ?: ByteArray(0)

    /**
     * Null when the card has no EID_DG2; decoding failures reach the caller.
     */
    val document: Document?
        get() = CardDbUnit.extractDocument(eid_dg2)

    val lichMasked: String
        get() = CardDbUnit.maskLich(lich)

    val dateOfBirthLongStr: String
        get() = CardDbUnit.extractDateOfBirthStr(eid_dg4, true)

    val dateOfBirthShortStr: String
        get() = CardDbUnit.extractDateOfBirthStr(eid_dg4, false)

    fun getNameLocalized(context: Context): String = CardDbUnit.extractNameLocalized(context, this)

    fun getFirstNameLocalized(context: Context): String = CardDbUnit.extractFirstNameLocalized(context, this)

    fun getLastNameLocalized(context: Context): String = CardDbUnit.extractLastNameLocalized(context, this)

    fun getSexLocalized(context: Context): String = CardDbUnit.extractSexStr(context, eid_dg5)

    /**
     * The configuration the card emulator (HCE) needs to answer as this card: a UTF-8 JSON object
     * whose keys are the names of the card's files as the READ operation gives them, plus SERIAL
     * for the result of the SERIAL operation, and whose values are the stored Base64 contents:
     * `{"SERIAL": "…", "CFG": "…", "SO": "…", "DS": "…", "DSC": "…", "EID_DG1": "…", …,
     * "EID_DG5": "…", "ESIGN_CERT01": "…"}`. A file the card lacks is left out.
     */
    fun createEmulator(): ByteArray {
        val files = fileColumns().mapNotNull { (name, data) -> data?.let { name to it } }.toMap()
        return Json.encodeToString(files).encodeToByteArray()
    }

    private fun fileColumns(): Map<String, String?> = linkedMapOf(
        "SERIAL" to serial,
        "CFG" to cfg,
        "SO" to so,
        "DS" to ds,
        "DSC" to dsc,
        "EID_DG1" to eid_dg1,
        "EID_DG2" to eid_dg2,
        "EID_DG3" to eid_dg3,
        "EID_DG4" to eid_dg4,
        "EID_DG5" to eid_dg5,
        "ESIGN_CERT01" to esign_cert01,
    )
}
