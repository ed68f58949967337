/*
 * Builds the operations that unblock PIN1 or PIN2 on the card and set a new value for it. The base
 * authentication operations come first, followed by a single MANAGE operation. The new PIN's type
 * also picks the loading and success messages shown for the command.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class UnlockPinCommand(
        pin: PIN,
        val newPin: PIN,
        val cardSerial: String?,
        commandRepeater: CommandRepeater?)
    : BaseAuthCommand(CommandType.UnlockPin, pin, commandRepeater) {

    override fun getOperations(step: Int) : List<InOperation> {
        return super.getOperations(step) + generateUnlockPinCommand(newPin)
    }

    private fun generateUnlockPinCommand(newPin: PIN) : List<InOperation> {
        // Any type other than PIN1 or PIN2 sends an empty pinID and falls back to the generic
        // messages below.
        val chgPinType = when (newPin.pinType) {
            PinType.PIN1 -> PIN1
            PinType.PIN2 -> PIN2
            else -> ""
        }

        return listOf(
                InOperation(COMMAND, MANAGE,
                        """{"command": "unblock", "pinID": "$chgPinType"}""",
                        """{"New": "${newPin.pinValue}"}""", generateSimpleTag())
        )
    }

    override val loadMessageId: Int
        get() = when (newPin.pinType) {
            PinType.PIN1 -> R.string.card_pin1_change
            PinType.PIN2 -> R.string.card_pin2_change
            else -> R.string.card_pin_change
        }

    override val successMessageId: Int
        get() = when (newPin.pinType) {
            PinType.PIN1 -> R.string.card_pin1_change_success
            PinType.PIN2 -> R.string.card_pin2_change_success
            else -> R.string.card_pin_change_success
        }

    companion object {
        private const val COMMAND = "UnlockPIN"
        private const val MANAGE = "MANAGE"
        private const val PIN1 = "PIN1"
        private const val PIN2 = "PIN2"
    }
}
