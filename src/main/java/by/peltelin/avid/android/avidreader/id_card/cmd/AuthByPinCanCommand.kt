/*
 * Authenticates with the CAN and then PIN1 when a CAN is given, or with PIN1 alone; the
 * constructor passes `can ?: pin1` to the base class, so the base AUTH step uses the CAN whenever
 * one exists.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

open class AuthByPinCanCommand (
    commandType: CommandType,
    pin1: PIN,
    can: PIN?,
    commandRepeater: CommandRepeater?
) : BaseAuthCommand(commandType, can ?: pin1, commandRepeater) {

    override val loadMessageId: Int get() {
        return R.string.card_reading
    }

    override val successMessageId: Int get() {
        return R.string.card_auth_done
    }

    val pin1: PIN = pin1
    val can: PIN? = can

    /**
     * Example: with a CAN the list is SELECT_KTA, GetSerial, AUTH:CAN, AUTH:PIN1; without one it
     * ends at AUTH:PIN1.
     */
    override fun getOperations(step: Int): List<InOperation> {
        return if (can == null)
            super.getOperations(step)
        else
            super.getOperations(step) + generateBaseAuthCommands(pin1)
    }


}
