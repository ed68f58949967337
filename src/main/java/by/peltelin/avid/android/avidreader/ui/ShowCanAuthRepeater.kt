/*
 * Command repeater that ignores the command result and calls showCanAuth on the activity on every
 * repeat.
 */
package by.peltelin.avid.android.avidreader.ui

import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class ShowCanAuthRepeater(private val activity: MainActivity) : CommandRepeater {

    override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
        activity.showCanAuth()
    }

}
