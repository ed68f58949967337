/*
 * Groups a read-and-process command, an unwrap-secret command and a sign command under the
 * AuthAndSign type, keeping all three as public fields so callers can reach each one. The progress
 * and success message ids shown for the whole command are both taken from the sign command.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class AuthAndSignCommand(
    readToProcessCommand: ReadToProcessCommand,
    unwrapSecretCommand: UnwrapSecretCommand,
    signCommand: SignCommand,
    commandRepeater: CommandRepeater?
) : Command(CommandType.AuthAndSign, commandRepeater) {

    val readToProcessCommand: ReadToProcessCommand
    val unwrapSecretCommand: UnwrapSecretCommand
    val signCommand: SignCommand

    init {
        this.readToProcessCommand = readToProcessCommand
        this.unwrapSecretCommand = unwrapSecretCommand
        this.signCommand = signCommand
    }

    override fun getOperations(step: Int): List<InOperation> {
        TODO("Not yet implemented")
    }

    override val loadMessageId: Int get() {
        return signCommand.loadMessageId
    }

    override val successMessageId: Int get() {
        return signCommand.successMessageId
    }
}
