/*
 * Pairs an unwrap-secret command with a sign command under one command type, and shows the sign
 * command's own loading and success messages for the pair.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class UnwrapAndSignCommand(
        val unwrapSecretCommand: UnwrapSecretCommand,
        val signCommand : SignCommand,
        commandRepeater: CommandRepeater
) : Command(CommandType.UnwrapAndSign, commandRepeater) {

    override fun getOperations(step : Int): List<InOperation> {
        TODO("Not yet implemented")
    }

    override val loadMessageId: Int
        get() = signCommand.loadMessageId

    override val successMessageId: Int
        get() = signCommand.successMessageId
}
