package by.peltelin.avid.android.avidreader.util

import android.content.Context
import android.graphics.Bitmap
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.os.Build
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.widget.EditText
import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.id_card.Signature
import by.peltelin.avid.android.avidreader.id_card.cmd.Command
import by.peltelin.avid.android.avidreader.terminal.DeviceInfo
import by.peltelin.avid.android.avidreader.terminal.SignReq
import by.peltelin.avid.android.avidreader.util.CommonUtils.fromBase64
import by.peltelin.avid.android.avidreader.util.CommonUtils.toBase64
import by.peltelin.avid.android.avidreader.util.CommonUtils.toHex
import com.gemalto.jp2.JP2Decoder
import io.Io
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object CardUtils {

    enum class NfcState { NFC_OK, NFC_DISABLED, NFC_NOT_AVAIL }

    /**
     * A card error as the user is told it. reportError sends the error to the crash reports.
     */
    class DeviceErrorParsed(val message: String, val reportError: Boolean = true, val showWarning: Boolean = true)

    /**
     * How a card session reports a failed operation: the exception message is this object as
     * JSON, mirroring io.APDUError's accessors, all strings, for example
     * {"error":"wrong PIN","pin":"PIN1","sw":"63C2","tries":"2"}.
     * - pin: PIN1, PIN2, PUK, CAN, or "" when no PIN was involved;
     * - sw: the card's status word as 4 hex digits (io.Io's SW_* values), "" when the card gave none;
     * - tries: the tries left of that PIN, "" when not known.
     * A wrong PIN gives 63Cx, x being the tries left. PIN1 with one try left is suspended (63C1):
     * the CAN has to be given before its next try. A blocked PIN gives 6983.
     */
    @Serializable
    class CardError(val error: String, val pin: String, val sw: String, val tries: String)

    private const val SW_PIN_BLOCKED = 0x6983

    /**
     * Digits of each PIN type: PIN1 and CAN have 6, PIN2 7, PUK 8.
     */
    private fun pinLength(pinType: PinType): Int = when (pinType) {
        PinType.PIN1 -> 6
        PinType.PIN2 -> 7
        PinType.PUK -> 8
        PinType.CAN -> 6
    }

    fun createEditFilter(pinType: PinType): Array<InputFilter> =
        arrayOf(InputFilter.LengthFilter(pinLength(pinType)), DigitsKeyListener.getInstance("0123456789"))

    fun isPinFilledOK(pinType: PinType, len: Int): Boolean = len == pinLength(pinType)

    fun showPinNotFilledMessage(utils: BaseCtxUtils, pinType: PinType) {
        val resId = when (pinType) {
            PinType.PIN1 -> R.string.dlg_pin1_not_filled
            PinType.PIN2 -> R.string.dlg_pin2_not_filled
            PinType.PUK -> R.string.dlg_puk_not_filled
            PinType.CAN -> R.string.dlg_can_not_filled
        }
        utils.toastShort(utils.getString(resId))
    }

    fun getPinHint(context: Context, pinType: PinType): String = context.getString(
        when (pinType) {
            PinType.PIN1 -> R.string.pin1_dlg_pin_hint
            PinType.PIN2 -> R.string.pin2_dlg_pin_hint
            PinType.PUK -> R.string.puk_dlg_pin_hint
            PinType.CAN -> R.string.can_dlg_pin_hint
        }
    )

    fun checkNfcAvailable(context: Context): NfcState {
        val adapter = NfcAdapter.getDefaultAdapter(context) ?: return NfcState.NFC_NOT_AVAIL
        return if (adapter.isEnabled) NfcState.NFC_OK else NfcState.NFC_DISABLED
    }

    /**
     * Signing and unwrapping take the card longer than the default transceive timeout.
     */
    fun tuneIsoDep(isoDep: IsoDep) {
        isoDep.timeout = ISO_DEP_TIMEOUT_MS
    }

    private const val ISO_DEP_TIMEOUT_MS = 5000

    /**
     * Turns the message of a failed card operation into what the user is told. A message that is
     * not a [CardError] is shown as it is.
     */
    fun decodeError(assistant: AppAssistant, message: String?, command: Command, operation: InOperation): DeviceErrorParsed {
        val text = message?.takeIf { it.isNotBlank() } ?: assistant.getString(R.string.card_err_unknown)
        val cardError = try {
            Json.decodeFromString<CardError>(text)
        } catch (e: IllegalArgumentException) {
            return DeviceErrorParsed(text)
        }
        val sw = cardError.sw.toIntOrNull(16)
            ?: return DeviceErrorParsed(cardError.error.ifBlank { assistant.getString(R.string.card_err_unknown) })
        if (sw and 0xFFF0 == Io.SW_WRONG_PIN.toInt() || sw == SW_PIN_BLOCKED) {
            // A wrong PIN is the user's slip, not the app's: it is not reported.
            val tries = cardError.tries.toIntOrNull() ?: if (sw == SW_PIN_BLOCKED) 0 else sw and 0x0F
            val pin = cardError.pin.ifEmpty { command.authPinType.name }
            return DeviceErrorParsed(pinErrorText(assistant, pin, tries), false)
        }
        return DeviceErrorParsed(assistant.getString(statusText(sw.toLong(), operation)))
    }

    private fun pinErrorText(assistant: AppAssistant, pin: String, tries: Int): String = when (pin) {
        "PIN1" -> when (tries) {
            0 -> assistant.getString(R.string.err_dev_pin1_locked)
            1 -> assistant.getString(R.string.err_dev_pin1_part_blocked)
            else -> assistant.getString(R.string.card_err_wrong_pin1_f, tries)
        }
        "PIN2" -> if (tries == 1) assistant.getString(R.string.err_dev_pin2_part_blocked)
            else assistant.getString(R.string.card_err_wrong_pin2_f, tries)
        "PUK" -> when (tries) {
            0 -> assistant.getString(R.string.err_dev_pin_locked_forever)
            1 -> assistant.getString(R.string.err_dev_pin_part_blocked)
            else -> assistant.getString(R.string.card_err_wrong_puk)
        }
        else -> assistant.getString(R.string.card_err_wrong_can)
    }

    private fun statusText(sw: Long, operation: InOperation): Int = when (sw) {
        Io.SW_FILE_NOT_FOUND -> when {
            operation.name == "SELECT_KTA" -> R.string.err_dev_no_kta
            operation.operation.startsWith("SELECT") -> R.string.err_dev_applet_selection_failed
            else -> R.string.err_dev_file_not_found
        }
        Io.SW_RECORD_NOT_FOUND -> R.string.err_dev_file_not_found
        Io.SW_CLA_NOT_SUPPORTED -> R.string.err_dev_cla_bad
        Io.SW_INS_NOT_SUPPORTED, Io.SW_FUNC_NOT_SUPPORTED -> R.string.err_dev_ins_bad
        Io.SW_INCORRECT_P1P2, Io.SW_WRONG_P1P2 -> R.string.err_dev_p1_p2
        Io.SW_WRONG_LENGTH -> R.string.err_dev_l_c
        Io.SW_WRONG_DATA -> R.string.err_dev_cdf_data
        Io.SW_DATA_INVALID -> R.string.err_dev_invalid
        Io.SW_MISSING_SECURE_MESSAGING_OBJECT, Io.SW_SECURE_MESSAGING_NOT_SUPPORTED -> R.string.err_dev_data_obj
        Io.SW_COMMAND_NOT_ALLOWED, Io.SW_CONDITIONS_NOT_SATISFIED,
        Io.SW_SECURITY_STATUS_NOT_SATISFIED -> R.string.err_dev_command_obj
        Io.SW_COMMAND_CHAINING_NOT_SUPPORTED, Io.SW_LAST_COMMAND_EXPECTED -> R.string.err_dev_command_q
        Io.SW_LOGICAL_CHANNEL_NOT_SUPPORTED -> R.string.err_dev_lnk_data
        Io.SW_INTERNAL_ERROR -> R.string.err_dev_internal
        else -> R.string.err_dev_failure
    }

    fun generateDeviceInfo(app: AvApp): DeviceInfo = DeviceInfo(
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        osVersion = Build.VERSION.RELEASE,
        appVersion = BuildConfig.VERSION_NAME,
        deviceId = app.appID,
    )

    /**
     * The holder's photo from the card, or null when the card has none.
     */
    fun createCardImage(context: Context, card: Card): Bitmap? =
        card.photo?.let { JP2Decoder(it.fromBase64()).decode() }

    /**
     * The Base64 hash the terminal sends, as the hex the card's SIGN operation takes.
     */
    fun convertSignatureIn(hash: String): String = hash.fromBase64().toHex()

    /**
     * The card's signature as the Base64 the terminal takes.
     */
    fun convertSignatureOut(signature: ByteArray): String = signature.toBase64()

    fun convertSignReqsIn(reqs: List<SignReq>): MutableList<Signature> = reqs.map { Signature(it) }.toMutableList()

    @JvmName("convertSignReqsInList")
    fun List<SignReq>.convertSignReqsIn(): MutableList<Signature> = convertSignReqsIn(this)
}

/**
 * True when the field holds as many digits as a PIN of this type has.
 */
fun EditText.isFilledOK(pinType: PinType): Boolean = CardUtils.isPinFilledOK(pinType, text.length)
