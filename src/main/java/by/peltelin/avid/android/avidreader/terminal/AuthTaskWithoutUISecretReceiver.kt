/*
 * Completes PIN-based authentication once the challenge secret arrives, without opening a PIN
 * dialog of its own: the card info and PIN are supplied at construction. receiveSecret answers the
 * challenge through the Bauth3Session and writes the exported PIN secret and the success flag into
 * the shared ClientFlow. It then runs the AuthPostProcessor, shows the success message, closes the
 * auth progress dialog and, if the task carries a redirect URL, opens it in the background. Any
 * failure along that path closes the same dialog and reports the error. cancel shows the cancel
 * message and deletes the session.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Base64
import android.util.Log
import android.view.View
import auth.Bauth3Session
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.intf.AuthPostProcessor
import by.peltelin.avid.android.avidreader.intf.SecretReceiver
import by.peltelin.avid.android.avidreader.terminal.TerminalClient.ClientFlow
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AuthTaskWithoutUISecretReceiver(
    private val authPostProcessor: AuthPostProcessor,
    private val clientFlow: ClientFlow,        // in/out
    private val session: Bauth3Session,
    private val dialogParams: AppDialogManager.AuthDialogParameters,
    private val terminalClient: TerminalClient,
    private val view: View,
    private val cardInfo: ByteArray,
    private val pin: PIN,
) : SecretReceiver {
    private val TAG = "TerminalClient"

    /**
     * The steps run in a fixed order, and each one depends on the one before it. If decoding or
     * respond throws, secretPIN and authResult are never written and the catch block runs instead.
     */
    override fun receiveSecret(secret: String) {
        try {
            // Base64.DEFAULT accepts line breaks and padding. Malformed input throws
            // IllegalArgumentException, which the catch below handles.
            val challenge = Base64.decode(secret, Base64.DEFAULT)

            // Marks a monotonic start time so the log line after the flow update can report how
            // long respond and exportPin1 took together.
            val t = TimeSource.Monotonic.markNow()
            Log.d(TAG, "Auth respond, agent=${TerminalClient.AGENT}")
            session.respond(challenge, cardInfo, TerminalClient.AGENT)
            // exportPin1 is called only after respond has succeeded on the same session, and its
            // result is stored in the flow for later steps.
            clientFlow.secretPIN = session.exportPin1(pin.pinValue.encodeToByteArray())
            // The flag is set before post-processing so that the processor receives a flow already
            // marked as authenticated.
            clientFlow.authResult = true
            Log.w(TAG, "[MT:${t.elapsedNow()}]Command: tls.authRespond")

            authPostProcessor.process(clientFlow, session, dialogParams)

            terminalClient.showAuthSuccessMsg(view, dialogParams.appAcr)

            // The dialog is identified by the key "ProgressDialogAUTH". The catch block hides the
            // same key, so the dialog is dismissed on both success and failure.
            terminalClient.appDialogManager.hideProgressDialog("ProgressDialogAUTH")
            val authRedirectURL: String? = clientFlow.authTask?.params?.redirectURL
            Log.v(TAG, "authRedirectURL: $authRedirectURL")
            // A redirect URL that is null or empty, including when authTask or its params are
            // absent, skips the browser step.
            if (!authRedirectURL.isNullOrEmpty()) {
                // The browser is opened in a new IO-dispatcher coroutine, so receiveSecret returns
                // without waiting for it.
                CoroutineScope(Dispatchers.IO).launch {
                    terminalClient.showWebBrowser(view, authRedirectURL)
                }
            }
        } catch (e: Exception) {
            // Catches every Exception from decoding through post-processing. Any flow fields
            // already written before the failure keep their values.
            Log.e(TAG, "receiveSecret error", e)
            terminalClient.appDialogManager.hideProgressDialog("ProgressDialogAUTH")
            terminalClient.appDialogManager.reportError(e)
            terminalClient.appDialogManager.showMessage(
                view,
                terminalClient.appDialogManager.getString(R.string.err_secret_receive_f, e.message.toString()),
            )
        }
    }

    /**
     * Cancelling shows the cancel message and then deletes the session.
     */
    override fun cancel() {
        terminalClient.cancelMsg(view)
        terminalClient.deleteSessionInt()
    }
}
