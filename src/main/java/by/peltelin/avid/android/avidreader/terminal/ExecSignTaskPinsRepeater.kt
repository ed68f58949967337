/*
 * Retries a signing step by reopening the sign task dialog with everything given at construction,
 * including the challenge, the optional auth PIN and the sign task. The only change is the PIN,
 * which is replaced by commandResult.controlPIN(pin) based on the card's command result.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.view.View
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.terminal.TerminalClient.ClientFlow

internal class ExecSignTaskPinsRepeater(
    private val terminalClient: TerminalClient,
    private val view: View,
    private val dialogParams: AppDialogManager.SignDialogParameters,
    private val clientFlow: ClientFlow,
    private val challenge: String,
    private val card: Card,
    private val authPin: PIN?,
    private val signTask: SignTask,
    private val pin: PIN,
) : CommandRepeater {
    /**
     * authPin is passed on as given and may be null. Only the signing PIN goes through controlPIN.
     */
    override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
        terminalClient.execSignTaskDialog(
            view,
            dialogParams,
            clientFlow,
            challenge,
            card,
            authPin,
            signTask,
            commandResult.controlPIN(pin)
        )
    }
}
