package by.peltelin.avid.android.avidreader.hce

import android.content.Intent
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.util.Log
import androidx.preference.PreferenceManager
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.intf.HceResult
import by.peltelin.avid.android.avidreader.ui.MainActivity
import by.peltelin.avid.android.avidreader.util.CommonUtils
import emulator.Emulator
import emulator.IDCardEmulator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class HCEService : HostApduService() {

    companion object {
        const val TAG = "HCEService"
    }

    private var emulator: IDCardEmulator? = null
    private var serviceResult: HceResult?= null
    private val apduHandler = ApduHandler()

    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray? {
        println(">>>" + commandApdu?.let { CommonUtils.toHex(it) })
        CoroutineScope(Dispatchers.IO).launch {
            val response = processCommandInRoutine(commandApdu, extras)
            sendResponseApdu(response)
        }
        return null
    }

    private fun processCommandInRoutine(commandApdu: ByteArray?, extras: Bundle?): ByteArray? {
        try {
             var hexResponse = ""
            if (!AvApp.instance.hceManager.isHceEnabled) {
                Log.w(TAG, "processCommandApdu: HCE disabled")
                hexResponse = ISOProtocol.SW_DENIED
                serviceResult = HceResult(false, getString(R.string.hce_service_disabled))

            } else if (!AvApp.instance.hceManager.isPresentationStarted) {
                Log.w(TAG, "processCommandApdu: HCE presentation is not started")
                hexResponse = ISOProtocol.SW_DENIED
                serviceResult = HceResult(false, getString(R.string.hce_service_disabled))

            } else {

                if (commandApdu != null) {
                    val response = (emulator ?: createEmulator()).process(commandApdu)
                    hexResponse = CommonUtils.toHex(response)
                }

                if (hexResponse.isEmpty()) {
                    Log.w(TAG, "processCommandApdu: empty response")
                    hexResponse = ISOProtocol.SW_COMMAND_ABORTED
                }
                Log.w(TAG, "processCommandApdu.APDU.Reply: $hexResponse")

                serviceResult = HceResult(true, "")
            }

            println("<<<$hexResponse")
            return CommonUtils.fromHex(hexResponse)

        } catch (e: Exception) {
            Log.e(TAG, "APDU error", e)
            AvApp.instance.reportError(e)

            serviceResult = HceResult(false, getString(R.string.hce_service_error))
            return CommonUtils.fromHex(ISOProtocol.SW_COMMAND_ABORTED)
        }
    }

    private fun createEmulator(): IDCardEmulator {
        val config: ByteArray? = AvApp.instance.cardHolder.currentCard?.createEmulator()
        // The emulated card's CAN and PIN1 are settings, 123456 until they are set.
        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        val access = JSONObject().put("CAN", settings.getString(getString(R.string.pref_hce_can), "123456"))
            .put("PIN1", settings.getString(getString(R.string.pref_hce_pin1), "123456"))
        val em = Emulator.newIDCardEmulatorWithParams(config, access.toString().toByteArray())
        emulator = em
        return em
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun processCommand(hexCommand: String, extras: Bundle?): String {
        Log.w(TAG, "processCommandApdu.APDU: " + hexCommand)

        var hexResponse: String
        val hexCommandApdu = if (hexCommand.length == 8) "${hexCommand}00" else hexCommand

        if (hexCommandApdu.length < ISOProtocol.MIN_APDU_LENGTH || hexCommandApdu.length % 2 != 0) {
            Log.w(TAG, "processCommandApdu: wrong length")
            hexResponse = ISOProtocol.SW_COMMAND_ABORTED

        } else {
            val cla = ISOProtocol.getClass(hexCommandApdu)
            val ins = ISOProtocol.getCommand(hexCommandApdu)

            if (cla != ISOProtocol.APDU_CLASS) {
                Log.w(TAG, "processCommandApdu: wrong class")
                hexResponse = ISOProtocol.SW_CLASS_NOT_SUPPORTED

            } else {
                hexResponse = if (ins == ISOProtocol.INS_SELECT) {
                    apduHandler.selectCase(hexCommandApdu)

                } else if (ins == ISOProtocol.INS_GET_DATA) {
                    apduHandler.getDataCase(hexCommandApdu)

                } else if (ins == ISOProtocol.INS_GET_DATA_NEXT) {
                    apduHandler.getDataNextCase(hexCommandApdu)

                } else {
                    ISOProtocol.SW_INS_NOT_SUPPORTED_OR_INVALID
                }
            }
        }

        return hexResponse
    }

    override fun onDeactivated(reason: Int) {
        Log.w(TAG, "onDeactivated! Reason: $reason")
        apduHandler.reset()
        // The next reader session gets an emulator of the card that is current then.
        emulator = null

        CoroutineScope(Dispatchers.IO).launch {
            AvApp.instance.hceManager.signalHceResult(serviceResult)
        }
    }

    private fun forwardTheResult() {
        val actIntent = Intent(this, MainActivity::class.java)
        actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        actIntent.putExtra("success", true)
        startActivity(actIntent)
    }
}
