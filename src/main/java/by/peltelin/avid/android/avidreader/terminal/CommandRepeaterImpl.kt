/*
 * Answers every repeat request by calling onError and ignores the command result.
 */
package by.peltelin.avid.android.avidreader.terminal

import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class CommandRepeaterImpl(private val onError: () -> Unit) : CommandRepeater {

    override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
        onError()
    }
}
