/*
 * Command repeater that restarts card adding on the activity, taking the PIN and the CAN
 * requirement from the command result.
 */
package by.peltelin.avid.android.avidreader.ui

import android.view.View
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class StartAddingCardRepeater(
    private val activity: MainActivity,
    private val source: String,
    private val view: View?,
    private val pin: PIN,
) : CommandRepeater {

    override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
        // A plus is appended to the source, so source "menu" is passed as "menu+", and the PIN
        // passes through controlPIN first.
        activity.startAddingCard(
            source + "+",
            view,
            commandResult.controlPIN(pin),
            commandResult.isRequireCan
        )
    }

}
