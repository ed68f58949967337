/*
 * Command of type ReadAndUnwrapSecret that holds a ReadToProcessCommand and an
 * UnwrapSecretCommand. It takes its load and success message ids from the UnwrapSecretCommand and
 * accepts an optional callback for a wrong card.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class ReadAndUnwrapSecretCommand(
    val readToProcessCommand: ReadToProcessCommand,
    val unwrapSecretCommand: UnwrapSecretCommand,

    commandRepeater: CommandRepeater,
    val onWrongCardPresented: (() -> Unit)? = null
) : Command(CommandType.ReadAndUnwrapSecret, commandRepeater) {

    override fun getOperations(step: Int): List<InOperation> {
        TODO("Not yet implemented")
    }

    override val loadMessageId: Int
        get() = unwrapSecretCommand.loadMessageId

    override val successMessageId: Int
        get() = unwrapSecretCommand.successMessageId
}
