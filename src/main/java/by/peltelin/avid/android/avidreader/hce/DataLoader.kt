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
            "0100" -> card.serial
            "0101" -> card.eid_dg1
            "0102" -> card.eid_dg2
            "0103" -> card.eid_dg3
            "0104" -> card.eid_dg4
            "0105" -> card.eid_dg5
            "2C01" -> card.cfg
            "2C02" -> card.so
            "2C03" -> card.ds
            "2C04" -> card.dsc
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
            return Pair("6A82", false)
        }

        val fullLength = (data.length / 2).toUInt()

        val result: Pair<String, Boolean>

        if (fullLength <= length) {
            position = 0u
            result = Pair(data + "9000", false)

        } else {
            position = length * 2u

            val r = if ((fullLength - length) <= 255u) fullLength - length else 255u
            val rx = String.format("%02x", r.toInt())

            val partData = data.substring(0, position.toInt())
            result = Pair(partData + "91" + rx, true)
        }

        return result
    }

    fun getNextPart(maxLength: UInt): Pair<String, Boolean> {

        val length = if (maxLength == 0u) 255u else maxLength

        if (data.isEmpty() || position == 0u) {
            return Pair("6A82", false)
        }

        val fullLength = ((data.length - position.toInt()) / 2).toUInt()
        val result: Pair<String, Boolean>

        if (fullLength <= length) {
            val partData = data.substring(position.toInt())
            result = Pair(partData + "9000", false)
            position = 0u

        } else {
            val pos = position + (length * 2u)

            val r = if ((fullLength - length <= 255u)) fullLength - length else 255u
            val rx = String.format("%02x", r.toInt())

            val partData = data.substring(position.toInt(), pos.toInt())
            result = Pair(partData + "91" + rx, true)
            position = pos
        }

        return result
    }
}
