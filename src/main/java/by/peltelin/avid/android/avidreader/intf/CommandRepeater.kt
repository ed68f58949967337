package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.id_card.IdCardEngine

/**
 * Called with the failed result of a command once the user has seen its error.
 */
interface CommandRepeater {
    fun repeatTask(commandResult: IdCardEngine.CommandResult)
}
