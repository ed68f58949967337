/*
 * Decodes DER-encoded data groups DG1 to DG5 into the app's plain data classes. Each parse method
 * builds the matching ASN.1 type and decodes the bytes from an in-memory stream. It then copies
 * the fields out as strings, with each random value turned into Base64 text. The methods share no
 * state, so they can be called in any order.
 */
package by.peltelin.avid.android.avidreader.id_card

import by.peltelin.avid.android.avidreader.asn.DG1
import by.peltelin.avid.android.avidreader.asn.DG2
import by.peltelin.avid.android.avidreader.asn.DG3
import by.peltelin.avid.android.avidreader.asn.DG4
import by.peltelin.avid.android.avidreader.asn.DG5
import by.peltelin.avid.android.avidreader.id_card.data.DataDG1
import by.peltelin.avid.android.avidreader.id_card.data.DataDG2
import by.peltelin.avid.android.avidreader.id_card.data.DataDG3
import by.peltelin.avid.android.avidreader.id_card.data.DataDG4
import by.peltelin.avid.android.avidreader.id_card.data.DataDG5
import by.peltelin.avid.android.avidreader.id_card.data.NameBe
import by.peltelin.avid.android.avidreader.id_card.data.NameLa
import by.peltelin.avid.android.avidreader.id_card.data.NameRu
import by.peltelin.avid.android.avidreader.id_card.data.PlaceOfBirth
import by.peltelin.avid.android.avidreader.util.CommonUtils

import java.io.ByteArrayInputStream

object AsnParser {

    /**
     * Reads the personal number and the random value. A missing field becomes an empty string, so
     * DataDG1 never receives null for either one.
     */
    fun parseDG1(der: ByteArray): DataDG1 {
        val dg = DG1()
        dg.decode(ByteArrayInputStream(der))
        val lich = if (dg.personalNumber != null) dg.personalNumber.toString() else ""
        val rnd = if (dg.random != null) CommonUtils.toBase64(dg.random.value) else ""
        return DataDG1(lich, rnd)
    }

    fun parseDG2(der: ByteArray): DataDG2 {
        val dg = DG2()
        dg.decode(ByteArrayInputStream(der))
        val type = if (dg.type != null) dg.type.toString() else ""
        val rnd = if (dg.random != null) CommonUtils.toBase64(dg.random.value) else ""
        val issuingState = if (dg.issuingState != null) dg.issuingState.toString() else ""
        val serialNumber = if (dg.serialNumber != null) dg.serialNumber.toString() else ""
        val dateOfIssuance = if (dg.dateOfIssuance != null) dg.dateOfIssuance.toString() else ""
        val dateOfExpiry = if (dg.dateOfExpiry != null) dg.dateOfExpiry.toString() else ""
        val issuance = if (dg.issuanceBoard != null) dg.issuanceBoard.toString() else ""
        val citizenship = if (dg.citizenship != null) dg.citizenship.toString() else ""
        // Place of birth is built from both its be and ru parts. When the whole group is absent,
        // both parts become empty strings.
        val placeOfBirth = if (dg.placeOfBirth != null) PlaceOfBirth(dg.placeOfBirth.be.toString(), dg.placeOfBirth.ru.toString()) else PlaceOfBirth("", "")

        // The random value is passed last, after place of birth, so keep this argument order in
        // step with the DataDG2 constructor.
        return DataDG2(type, issuingState, serialNumber, dateOfIssuance, dateOfExpiry, issuance, citizenship, placeOfBirth, rnd)
    }

    fun parseDG3(der: ByteArray): DataDG3 {
        val dg = DG3()
        dg.decode(ByteArrayInputStream(der))

        // Names use safe calls rather than the explicit null checks above. The Latin name carries
        // only family and given names, with no middle name.
        val nameBe = NameBe(dg.be?.familyName.toString(), dg.be?.givenName.toString(), dg.be?.middleName.toString())
        val nameRu = NameRu(dg.ru?.familyName.toString(), dg.ru?.givenName.toString(), dg.ru?.middleName.toString())
        val nameLa = NameLa(dg.la?.familyName.toString(), dg.la?.givenName.toString())
        val rnd = if (dg.random != null) CommonUtils.toBase64(dg.random.value) else ""
        return DataDG3(nameBe, nameRu, nameLa, rnd)
    }

    fun parseDG4(der: ByteArray): DataDG4 {
        val dg = DG4()
        dg.decode(ByteArrayInputStream(der))
        // The random bytes are encoded to Base64 only when a value is present.
        val rnd = dg.random.value?.let { CommonUtils.toBase64(it) }.toString()
        val dateOfBirth = dg.dateOfBirth.toString()
        return DataDG4(dateOfBirth, rnd)
    }

    /**
     * Follows the same steps as parseDG4, but copies sex instead of the date of birth.
     */
    fun parseDG5(der: ByteArray): DataDG5 {
        val dg = DG5()
        dg.decode(ByteArrayInputStream(der))
        val rnd = dg.random.value?.let { CommonUtils.toBase64(it) }.toString()
        val sex = dg.sex.toString()
        return DataDG5(sex, rnd)
    }

}
