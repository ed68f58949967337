/*
 * Repeats card reading after a command result by calling the activity's readCardToProceed with the
 * stored view and URL. The call also passes the PIN as returned by the result's controlPIN and the
 * result's isRequireCan flag.
 */
package by.peltelin.avid.android.avidreader.ui

import android.net.Uri
import android.view.View
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

/**
 * Повтор чтения карты по результату выполнения команды
 */
class ReadCardToProceedRepeater(private val activity: MainActivity,
                                private val source: String, private val view: View,
                                private val pin: PIN, private val url: Uri) : CommandRepeater {

    /**
     * The source gets a "+" prefix, for example "processBOAuthUrl" becomes "+processBOAuthUrl".
     */
    override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
        activity.readCardToProceed(
                "+$source",
                view,
                commandResult.controlPIN(pin),
                url,
                commandResult.isRequireCan
        )
    }
}
