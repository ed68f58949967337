package by.peltelin.avid.android.avidreader.hce

import by.peltelin.avid.android.avidreader.util.CommonUtils

/**
 * ISO protocol based constant and helpers.
 */
object ISOProtocol {
    /**
     * Commands below are hex strings, two characters per byte, so every offset in this object
     * counts characters, not bytes.
     */
    const val APDU_CLASS = "00" // standard class of all isodep commands
    const val INS_SELECT = "A4"
    const val INS_GET_DATA = "CB"
    const val INS_GET_DATA_NEXT = "C0"
    const val EID_DG1 = "0101"
    const val EID_DG2 = "0102"
    const val EID_DG3 = "0103"
    const val EID_DG4 = "0104"
    const val EID_DG5 = "0105"
    const val SERIAL_NUMBER_FILE = "0100"
    const val SW_SUCCESS = "9000"
    /**
     * Holds only the first status byte, two hex characters, unlike the four-character status words
     * around it.
     */
    const val SW_GET_NEXT = "91"
    const val SW_COMMAND_ABORTED = "6F00"
    const val SW_INS_NOT_SUPPORTED_OR_INVALID = "6D00"
    const val SW_DENIED = "6982"
    const val SW_INCORRECT_P1_OR_P2 = "6A86"
    const val SW_CLASS_NOT_SUPPORTED = "6E00"
    const val SW_WRONG_P1_AND_OR_P2 = "6B00"
    const val SW_FUNC_NOT_SUPPORTED = "6A81"
    const val SW_FILE_NOT_FOUND = "6A82"
    const val SW_RECORD_NOT_FOUND = "6A83"
    const val SW_INCORRECT_DATA_PARAMETERS = "6A80"
    const val SW_WRONG_LENGTH = "6700"
    const val BY_AID_SHORT = "D112235212"
    const val AV_AID_SHORT = "F112235212"
    /**
     * SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 05, followed by the 5-byte short AID.
     */
    const val SELECT_BY_AID_SHORT = "00A4040005$BY_AID_SHORT"
    const val SELECT_AV  = "4156455354"
    const val SELECT_AV_AID_SHORT = "00A4040005$AV_AID_SHORT"
    const val BY_AID_LONG = "D1122352121111010001047101010000"
    /**
     * FCI reply: tag 6F, length 0x12 = 18, holding tag 84 with length 0x10 = 16 and the
     * 32-hex-character AID (2 + 16 = 18), then 9000.
     */
    const val SELECT_BY_AID_REPLY = "6F128410$BY_AID_LONG$SW_SUCCESS"
    const val SELECT_AV_AID_REPLY = "6F078405$SELECT_AV$SW_SUCCESS"

    const val MF_KTA_CA = "2C01"
    const val MF_KTA_SO = "2C02"
    const val MF_KTA_DS = "2C03"
    const val MF_KTA_DSC = "2C04"

    /**
     * Default Le when a command carries none, the largest short-APDU reply.
     */
    const val MAX_SHORT_REPLY_LENGHT = 255
    /**
     * Header CLA INS P1 P2 Lc is 5 bytes, which is 10 hex characters.
     */
    const val MIN_APDU_LENGTH = 10

    @ExperimentalStdlibApi
    fun getClass(hexCommandApdu: String) = hexCommandApdu.substring(0, 2)
    @ExperimentalStdlibApi
    fun getCommand(hexCommandApdu: String) = hexCommandApdu.substring(2, 4)
    @ExperimentalStdlibApi
    fun getCommandParam(hexCommandApdu: String) = hexCommandApdu.substring(4, 8)
    @ExperimentalStdlibApi
    fun getCommandDataLength(hexCommandApdu: String): UInt {
        val hex = hexCommandApdu.substring(8, 10)
        return CommonUtils.fromHexU(hex)[0].toUInt()
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun getCommandReplyMaxLength(hexCommandApdu: String): UInt {
        //byte 5 is a data length, ends at byte 5+data length, must be +1 after that for reply len,
        //minimal command apdi contains class ins p1 p2 len - 5 bytes - so must be >=   10   chars

        var res = MAX_SHORT_REPLY_LENGHT.toUInt()
        // Nothing follows Lc, so no Le can be present and 255 is returned.
        if (hexCommandApdu.length <= MIN_APDU_LENGTH) return res //no data
        // data length is in bytes, each byte takes two hex chars
        val pos = MIN_APDU_LENGTH.toUInt() + getCommandDataLength(hexCommandApdu) * 2u
        if (pos < hexCommandApdu.length.toUInt()) {
            val hex = hexCommandApdu.substring(pos.toInt(), (pos + 2u).toInt())
            res = CommonUtils.fromHexU(hex)[0].toUInt()
        }
        return res
    }


}
