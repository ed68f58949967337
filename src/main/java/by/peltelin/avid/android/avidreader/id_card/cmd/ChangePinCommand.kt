/*
 * Authenticates with a PIN and then changes PIN1 or PIN2 on the card. The list is the parent's
 * serial and AUTH operations followed by one MANAGE change operation, so the change comes after
 * authentication; the progress and success messages are chosen by the type of PIN being changed.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PIN2Change
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class ChangePinCommand(
    pin: PIN,
    pin2Change: PIN2Change,
    cardSerial: String?,
    commandRepeater: CommandRepeater?
) : BaseAuthCommand(CommandType.ChangePin, pin, commandRepeater) {

    val pin2Change: PIN2Change = pin2Change
    val cardSerial: String? = cardSerial

    /**
     * Any type other than PIN1 or PIN2 falls back to the generic change message, as does the
     * success message below.
     */
    override val loadMessageId: Int get() {
        return when (pin2Change.pinType) {
            PinType.PIN1 -> R.string.card_pin1_change
            PinType.PIN2 -> R.string.card_pin2_change
            else -> R.string.card_pin_change
        }
    }

    override val successMessageId: Int get() {
        return when (pin2Change.pinType) {
            PinType.PIN1 -> R.string.card_pin1_change_success
            PinType.PIN2 -> R.string.card_pin2_change_success
            else -> R.string.card_pin_change_success
        }
    }

    override fun getOperations(step: Int): List<InOperation> {
        return super.getOperations(step) + generateChangePinCommand(pin2Change)
    }

    /**
     * The old value goes under the PIN's name and the new one under New, e.g. PIN2 from 1111 to
     * 2222 gives {"PIN2": "1111", "New": "2222"}; any other type gets an empty key.
     */
    private fun generateChangePinCommand(pin2Change: PIN2Change): List<InOperation> {
        val pinType = pin2Change.pinType
        val pinName = when (pinType) {
            PinType.PIN1 -> "PIN1"
            PinType.PIN2 -> "PIN2"
            else -> ""
        }
        return listOf(InOperation(
            name = "ChangePIN",
            operation = "MANAGE",
            parameters = "{\"command\": \"change\"}",
            credentials = "{\"${pinName}\": \"${pin2Change.pinValue}\", \"New\": \"${pin2Change.newPinValue}\"}",
            tag =generateSimpleTag()
        ))
    }
}
