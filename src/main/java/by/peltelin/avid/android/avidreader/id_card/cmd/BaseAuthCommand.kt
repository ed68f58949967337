/*
 * Extends the serial-reading sequence with one AUTH operation for a PIN fixed at construction.
 * getOperations appends that operation after the parent's serial operations, and subclasses reuse
 * generateBaseAuthCommands to add further AUTH steps with other PINs.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

abstract class BaseAuthCommand (
    commandType: CommandType,
    pin: PIN,
    commandRepeater: CommandRepeater?
) : GetSerialCommand(commandType, commandRepeater) {

    val pin: PIN = pin

    override val loadMessageId: Int get() {
        return R.string.card_load
    }

    override val successMessageId: Int get() {
        return R.string.card_load_success
    }

    /**
     * Replaces the PIN1 default with the type of the PIN this command authenticates with.
     */
    override val authPinType: PinType get() {
        return pin.pinType
    }

    override fun getOperations(step: Int): List<InOperation> {
        return super.getOperations(step) + generateBaseAuthCommands(pin)
    }

    /**
     * Builds a one-element list whose name, credential key and permission strings follow the PIN
     * type: PUK and PIN1 get identical permission values, CAN gets zeroed ones, and any other type
     * leaves the name and both values empty. For a PIN1 of 1234 the name is AUTH:PIN1 and the
     * credentials text is {"PIN1": "1234" }. Each call draws a new tag.
     */
    protected fun generateBaseAuthCommands(pin: PIN) : List<InOperation> {
        val pinType = pin.pinType
        val pinName = when (pinType) {
            PinType.PUK -> "PUK"
            PinType.PIN1 -> "PIN1"
            PinType.CAN -> "CAN"
            else -> ""
        }

        val esignPermissions = when (pin.pinType) {
            PinType.PUK -> "FFFF"
            PinType.PIN1 -> "FFFF"
            PinType.CAN -> "0000"
            else -> ""
        }
        val esignMode = when (pin.pinType) {
            PinType.PUK -> "FF"
            PinType.PIN1 -> "FF"
            PinType.CAN -> "00"
            else -> ""
        }

        val op = InOperation(
            name = "AUTH:${pinName}",
            operation = "AUTH",
            parameters = "{\"eidPermissions\": \"FFFFFFFFFF\", " +
                    "\"esignPermissions\": \"$esignPermissions\", " +
                    "\"esignMode\": \"${esignMode}\"}",
            credentials = "{\"$pinName\": \"${pin.pinValue}\" }",
            tag = generateSimpleTag()
        )
        return listOf(op)
    }

}
