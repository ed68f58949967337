package by.peltelin.avid.android.avidreader.hce

import android.util.Log
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.util.CommonUtils
import java.nio.charset.Charset
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
class DataLoader(val card: Card, fileId: String) {

    private var position: UInt = 0u
    private var data: String = ""

    init {
        val fileData = when (fileId) {
            ISOProtocol.SERIAL_NUMBER_FILE -> card.serial
            ISOProtocol.EID_DG1 -> card.eid_dg1
            ISOProtocol.EID_DG2 -> card.eid_dg2
            ISOProtocol.EID_DG3 -> card.eid_dg3
            ISOProtocol.EID_DG4 -> card.eid_dg4
            ISOProtocol.EID_DG5 -> card.eid_dg5
            ISOProtocol.MF_KTA_CA -> card.cfg
            ISOProtocol.MF_KTA_SO -> card.so
            ISOProtocol.MF_KTA_DS -> card.ds
            ISOProtocol.MF_KTA_DSC -> card.dsc
            else -> ""
        }

        if (!fileData.isNullOrEmpty()) {
            val decoded = Base64.decode(fileData.toByteArray(Charset.defaultCharset()))
            data = CommonUtils.toHex(decoded)
        }
    }

    fun getData(maxLength: UInt): Pair<String, Boolean> {
        Log.i(HCEService.TAG, "getData: $data")

        val length = if (maxLength == 0u) 255u else maxLength

        if (data.isEmpty()){
            return Pair(ISOProtocol.SW_FILE_NOT_FOUND, false)
        }

        val fullLength = (data.length / 2).toUInt()

        val result: Pair<String, Boolean>

        if (fullLength <= length) {
            position = 0u
            result = Pair(data + ISOProtocol.SW_SUCCESS, false)

        } else {
            position = length * 2u

            val r = if ((fullLength - length) <= 255u) fullLength - length else 255u
            val rx = String.format("%02x", r.toInt())

            val partData = data.substring(0, position.toInt())
            result = Pair(partData + ISOProtocol.SW_GET_NEXT + rx, true)
        }

        return result
    }

    fun getNextPart(maxLength: UInt): Pair<String, Boolean> {

        val length = if (maxLength == 0u) 255u else maxLength

        if (data.isEmpty() || position == 0u) {
            return Pair(ISOProtocol.SW_FILE_NOT_FOUND, false)
        }

        val fullLength = ((data.length - position.toInt()) / 2).toUInt()
        val result: Pair<String, Boolean>

        if (fullLength <= length) {
            val partData = data.substring(position.toInt())
            result = Pair(partData + ISOProtocol.SW_SUCCESS, false)
            position = 0u

        } else {
            val pos = position + (length * 2u)

            val r = if ((fullLength - length <= 255u)) fullLength - length else 255u
            val rx = String.format("%02x", r.toInt())

            val partData = data.substring(position.toInt(), pos.toInt())
            result = Pair(partData + ISOProtocol.SW_GET_NEXT + rx, true)
            position = pos
        }

        return result
    }
}
