/*
 * Lets a card command be retried during authentication by reopening the auth task dialog. Every
 * value given at construction is passed through unchanged, except the PIN. In its place goes the
 * result of commandResult.controlPIN(pin), so the retried dialog depends on what the card command
 * reported.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.view.View
import auth.Bauth3Session
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.intf.AuthPostProcessor
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.terminal.TerminalClient.ClientFlow

internal class ExecAuthPinRepeater(
    private val terminalClient: TerminalClient,
    private val view: View,
    private val dialogParams: AppDialogManager.AuthDialogParameters,
    private val clientFlow: ClientFlow,
    private val card: Card,
    private val session: Bauth3Session,
    private val pin: PIN,
    private val authPostProcessor: AuthPostProcessor,
) : CommandRepeater {
    /**
     * Called with the card's command result. It hands execAuthTaskDialog the same flow, card,
     * session and post-processor, so a retry continues the same authentication.
     */
    override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
        terminalClient.execAuthTaskDialog(
            view,
            dialogParams,
            clientFlow,
            card,
            session,
            commandResult.controlPIN(pin),
            authPostProcessor
        )
    }
}
