package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.id_card.cmd.Command

interface CardCommander {
    /**
     * The command run on the next card tapped.
     */
    var nextCommand: Command?

    /**
     * The last command that ran successfully.
     */
    val readyCommand: Command?
}
