/*
 * Handles the challenge secret after PIN entry in the dialog-based authentication path. It answers
 * the challenge through the Bauth3Session, using card info generated from the Card. It then stores
 * the exported PIN secret and success flag in the shared ClientFlow, runs post-processing and
 * shows the success message. When the app setting allows it and the card is complete, the PIN is
 * saved in the PIN storage. A non-empty redirect URL is opened in the background. Failures are
 * reported and shown, but unlike the UI-less receiver, no progress dialog is hidden.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Base64
import android.util.Log
import android.view.View
import auth.Bauth3Session
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.AuthPostProcessor
import by.peltelin.avid.android.avidreader.intf.SecretReceiver
import by.peltelin.avid.android.avidreader.terminal.TerminalClient.ClientFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ExecAuthPinSecretReceiver(
    private val session: Bauth3Session,
    private val terminalClient: TerminalClient,
    private val card: Card,
    private val clientFlow: ClientFlow,
    private val pin: PIN,
    private val authPostProcessor: AuthPostProcessor,
    private val dialogParams: AppDialogManager.AuthDialogParameters,
    private val view: View,

) : SecretReceiver {
    private val TAG = "TerminalClient"

    override fun receiveSecret(secret: String) {
        try {
            val challenge = Base64.decode(secret, Base64.DEFAULT)
            Log.d(TAG, "Auth respond, agent=${TerminalClient.AGENT}")
            // Card info is generated from the card at the moment of the call, not supplied ahead
            // of time.
            session.respond(challenge, terminalClient.generateCardInfo(card), TerminalClient.AGENT)
            clientFlow.secretPIN = session.exportPin1(pin.pinValue.encodeToByteArray())
            // The success flag is set only after respond and exportPin1 have both returned without
            // throwing.
            clientFlow.authResult = true

            authPostProcessor.process(clientFlow, session, dialogParams)

            terminalClient.showAuthSuccessMsg(view, dialogParams.appAcr)

            // pin storage
            if (AvApp.instance.isSavePin1 && card.isCompleted) {
                // The PIN is saved only when isSavePin1 is on and the card is completed. It is
                // stored as a new PIN1 with the entered value, keyed by the card serial (an empty
                // string when the serial is null), with the client's time-event receiver attached.
                terminalClient.appDialogManager.toolApp.pinStorage.addPin(
                    PIN(PinType.PIN1, pin.pinValue),
                    card.serial ?: "", terminalClient.pinTimeEventReceiver
                )
            }

            val redirectURL: String? = clientFlow.authTask?.params?.redirectURL
            Log.v(TAG, "authRedirectURL: $redirectURL")
            // Null or empty URLs skip the browser. The non-empty URL is opened on a new
            // IO-dispatcher coroutine without waiting.
            if (!redirectURL.isNullOrEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    terminalClient.showWebBrowser(view, redirectURL)
                }
            }
        } catch (e: Exception) {
            // Failures from decoding, respond, post-processing or PIN storage all land here. Flow
            // fields written before the failure keep their values.
            Log.e(TAG, "receiveSecret error", e)
            terminalClient.appDialogManager.reportError(e)
            terminalClient.appDialogManager.showMessage(
                view,
                terminalClient.appDialogManager.getString(R.string.err_secret_receive_f, e.message.toString()),
            )
        }
    }

    /**
     * Cancelling shows the cancel message and deletes the session.
     */
    override fun cancel() {
        terminalClient.cancelMsg(view)
        terminalClient.deleteSessionInt()
    }
}
