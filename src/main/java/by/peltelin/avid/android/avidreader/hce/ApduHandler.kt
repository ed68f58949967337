package by.peltelin.avid.android.avidreader.hce

import android.util.Log
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.db.Card

class ApduHandler {

    private var appletType: AppletType = AppletType.NoneApplet

    private var dataLoader: DataLoader? = null

    private var card: Card? = null

    enum class AppletType {
        NoneApplet, ByApplet, AvApplet
    }

    fun reset() {
        appletType = AppletType.NoneApplet
        dataLoader = null
        card = null
    }

    fun selectCase(hexCommandApdu: String): String {

        val hexResponseApdu: String

        val currentCard = loadCard()
        if (currentCard == null) {
            Log.w(HCEService.TAG, "selectCase - no card loaded")
            hexResponseApdu = ISOProtocol.SW_DENIED

        } else if (hexCommandApdu.startsWith(ISOProtocol.SELECT_AV_AID_SHORT)) {
            hexResponseApdu = "6F12840541564553549000"  // Select PELTELIN applet
            appletType = AppletType.AvApplet
            Log.w(HCEService.TAG, "selectCase: $appletType selected")

        } else if (hexCommandApdu.startsWith(ISOProtocol.SELECT_BY_AID_SHORT)) {
            hexResponseApdu = ISOProtocol.SELECT_BY_AID_REPLY  // Select BY applet
            appletType = AppletType.ByApplet
            Log.w(HCEService.TAG, "selectCase: $appletType selected")

        } else {
            Log.w(HCEService.TAG, "selectCase - unknown applet in apdu=" + hexCommandApdu)
            hexResponseApdu = ISOProtocol.SW_INS_NOT_SUPPORTED_OR_INVALID
        }

        return hexResponseApdu
    }

    private fun loadCard(): Card? {
        card = AvApp.instance.cardHolder.currentCard
        return card
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun getDataCase(hexCommandApdu: String): String{
        var hexResponseApdu = ISOProtocol.SW_DENIED

        val currentCard = card
        if (currentCard != null) {

            if (appletType == AppletType.AvApplet) {
                val fileId = ISOProtocol.getCommandParam(hexCommandApdu)
                Log.w(HCEService.TAG, "getDataCase for fileId=" + fileId)

                val maxReplyLength = ISOProtocol.getCommandReplyMaxLength(hexCommandApdu)

                when (fileId) {
                    "0100" -> {
                        return loadFile(currentCard, "0100", maxReplyLength)
                    }
                    "0101" -> {
                        return loadFile(currentCard, "0101", maxReplyLength)
                    }
                    "0102" -> {
                        return loadFile(currentCard, "0102", maxReplyLength)
                    }
                    "0103" -> {
                        return loadFile(currentCard, "0103", maxReplyLength)
                    }
                    "0104" -> {
                        return loadFile(currentCard, "0104", maxReplyLength)
                    }
                    "0105" -> {
                        return loadFile(currentCard, "0105", maxReplyLength)
                    }
                    "2C01" -> {
                        return loadFile(currentCard, "2C01", maxReplyLength)
                    }
                    "2C02" -> {
                        return loadFile(currentCard, "2C02", maxReplyLength)
                    }
                    "2C03" -> {
                        return loadFile(currentCard, "2C03", maxReplyLength)
                    }
                    "2C04" -> {
                        return loadFile(currentCard, "2C04", maxReplyLength)
                    }
                    else-> hexResponseApdu = ISOProtocol.SW_FILE_NOT_FOUND
                }

            } else {
                Log.w(HCEService.TAG, "getDataCase for " + appletType + " - wrong applet")
                hexResponseApdu = ISOProtocol.SW_DENIED
            }

        }

        return hexResponseApdu
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun getDataNextCase(hexCommandApdu: String): String {
        var hexResponseApdu = ISOProtocol.SW_INS_NOT_SUPPORTED_OR_INVALID

        val dataLoader = dataLoader
        if (dataLoader != null) {

            if (appletType == AppletType.AvApplet) {
                val fileId = ISOProtocol.getCommandParam(hexCommandApdu)
                val maxReplyLength = ISOProtocol.getCommandReplyMaxLength(hexCommandApdu)

                hexResponseApdu = if (fileId == "0000") {
                    loadFileNextPart(dataLoader, maxReplyLength)

                } else {
                    ISOProtocol.SW_FILE_NOT_FOUND
                }

            }
        }

        return hexResponseApdu
    }

    private fun loadFile(card: Card, fileId: String, maxLength: UInt): String {
        val dataLoader = DataLoader(card, fileId)
        val dataPartResult = dataLoader.getData(maxLength)

        if (dataPartResult.second) {
            this.dataLoader = dataLoader

        } else {
            this.dataLoader = null
        }

        return dataPartResult.first
    }

    private fun loadFileNextPart(dataLoader: DataLoader, maxLength: UInt): String {
        val dataPartResult = dataLoader.getNextPart(maxLength)

        if (dataPartResult.second) {
            this.dataLoader = dataLoader

        } else {
            this.dataLoader = null
        }

        return dataPartResult.first
    }
}
