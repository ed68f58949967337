/*
 * Receives the PIN entered for an authentication task and starts the unwrap step that uses it. It
 * builds a retry handler and a secret handler that both carry this PIN and the shared flow,
 * session and dialog parameters. It then passes them, together with the task challenge, to
 * receivePINToUnwrapWithUI, which later calls one or the other.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.view.View
import auth.Bauth3Session
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.AuthPostProcessor
import by.peltelin.avid.android.avidreader.intf.PinReceiver
import by.peltelin.avid.android.avidreader.terminal.TerminalClient.ClientFlow

internal class ExecAuthTaskPinReceiver(
    private val clientFlow: ClientFlow,        // in/out
    private val terminalClient: TerminalClient,
    private val view: View,
    private val card: Card,
    private val dialogParams: AppDialogManager.AuthDialogParameters,
    private val session: Bauth3Session,
    private val authPostProcessor: AuthPostProcessor,
) : PinReceiver {
    override fun receivePIN(pin: PIN) {
        // When authTask or its challenge is absent, an empty string is passed on instead of null.
        val challenge = clientFlow.authTask?.challenge ?: ""
        // Both handlers get the same PIN instance, so a retry and a successful answer work from
        // the value the user entered.
        val commandRepeater = ExecAuthPinRepeater(
            terminalClient,
            view,
            dialogParams,
            clientFlow,
            card,
            session,
            pin,
            authPostProcessor
        )
        val secretReceiver = ExecAuthPinSecretReceiver(
            session,
            terminalClient,
            card,
            clientFlow,
            pin,
            authPostProcessor,
            dialogParams,
            view
        )
        terminalClient.receivePINToUnwrapWithUI(
            view,
            challenge,
            card,
            pin,
            dialogParams,
            secretReceiver,
            commandRepeater
        )
    }

    /**
     * Cancelling PIN entry shows the cancel message and deletes the session.
     */
    override fun cancel() {
        terminalClient.cancelMsg(view)
        terminalClient.deleteSessionInt()
    }
}
