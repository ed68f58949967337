/*
 * Drives an authentication flow started from a URI. startAuthProcess shows progress, waits on a
 * background coroutine until the terminal client has loaded CLRs, then opens a session for the
 * URI. On success the session and task are stored and a PIN dialog is shown. The PIN builds a
 * combined command that reads the card, takes a challenge from its certificate response and
 * unwraps a secret; that command is handed to MainActivity. The secret then finishes the session
 * through the terminal client, and closing the result dialog may open the task's redirect URL.
 */
package by.peltelin.avid.android.avidreader.ui

import android.net.Uri
import android.util.Log
import android.view.View
import auth.Bauth3Session
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.id_card.cmd.ReadAndUnwrapSecretCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ReadToProcessCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.UnwrapSecretCommand
import by.peltelin.avid.android.avidreader.intf.CardReceiver
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.intf.PinReceiver
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import by.peltelin.avid.android.avidreader.intf.SecretReceiver
import by.peltelin.avid.android.avidreader.terminal.BAuth2Task
import by.peltelin.avid.android.avidreader.terminal.TerminalClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AuthenticationProcessing(
     val mainActivity: MainActivity,
     val terminalClient: TerminalClient){

    private var view: View? = null
    /**
     * Set on each startAuthProcess call and cleared on the first final-dialog close, so the
     * redirect happens at most once per flow.
     */
    private var closeApplicationAfterIntentHandled: Boolean = false

    private companion object {
        const val TAG = "AuthenticationProcessing"
    }

    /**
     * Built from the task once a session exists; showAuthDialog asserts it non-null, so the dialog
     * can only appear after prepareNewAuthSession succeeded.
     */
    private var currentDialogParams: AppDialogManager.AuthDialogParameters? = null
    private var task: BAuth2Task? = null

    private var session : Bauth3Session? = null
    private var _card: Card? = null

    public fun startAuthProcess(view: View, uri: Uri, closeAppAfterAuth: Boolean = false) {
        this.view = view
        this.closeApplicationAfterIntentHandled = closeAppAfterAuth

        terminalClient.appDialogManager.showProgressDialog(
            mainActivity, ProgressViewer.ProgressParameters(
                mainActivity.getString(R.string.card_op_load),
                mainActivity.getString(R.string.card_op_read), showCancel = false))
        // The loop polls every 100 ms with no timeout, so the progress dialog stays up for as long
        // as the status remains NOTHING.
        CoroutineScope(Dispatchers.Default).launch {
            // Wait while no CLRs have been loaded yet
            while (terminalClient.clrsLoadingStatus == TerminalClient.ClrsLoaded.NOTHING) {
                delay(100)
            }
            // Runs on whichever thread the terminal client calls back on; it hides progress,
            // stores the task and builds the dialog title before asking for the PIN.
            prepareNewAuthSession(uri) {
                mainActivity.hideProgress(false, null)
                task = it
                currentDialogParams = terminalClient.createTitleForAuth(it)
                showAuthDialog()
            }
        }
    }

    private fun prepareNewAuthSession(request: Uri, onResult: (task: BAuth2Task) -> Unit) {
        terminalClient.startAuthSessionClean(
            request, { task, session ->
                this.session = session
                this@AuthenticationProcessing.task = task
                onResult.invoke(task)
            },
            {
                Log.e(TAG, "Can't start new authentication session.")
                mainActivity.runOnUiThread { terminalClient.appDialogManager.hideProgressDialog() }
                mainActivity.showMessageDialog(
                    mainActivity.getString(R.string.auth_session_creation_error), true)
            })
    }
    private fun showAuthDialog(enableAuthOnlyByPin1: Boolean = false) {
        // A new AppDialogManager is created per call; a received PIN starts a card read, and
        // cancel only hides progress.
        AppDialogManager(mainActivity).showTerminalAuthDialog(mainActivity, currentDialogParams!!, null, null, object : PinReceiver {
            override fun receivePIN(pin: PIN) {
                readIdCard(pin)
            }

            override fun cancel() {
                mainActivity.hideProgress(false, null)
                Log.d(TAG, "Receive pin dialog canceled.")
            }
        })
    }

    private fun readIdCard(pin1: PIN) {
        // Combine reading the card info and unwrapping the secret into one command
        var challenge = ""
        val readToProcessCommand =  ReadToProcessCommand(
            pin1, null,
            object: CommandRepeater {
                // Every repeater rebuilds all three commands with the same PIN, so a retry starts
                // again from reading the card.
                override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
                    // repeat the command
                    readIdCard(pin1)
                }
            },
            object : CardReceiver {
                override fun receiveCard(card: Card) {
                    _card = card
                    // _card is stored before the challenge is fetched, because secretReceiver
                    // later needs both card and session.
                    challenge = terminalClient.getCardCertResponse(session!!, card).challenge
                }

                override fun cancel() {
                    Log.i(TAG, "Card reading was cancelled")
                }
            }
        )

        val unwrapSecretCommand = UnwrapSecretCommand(
            pin1,
            challengeBase64 = lazy { challenge },
            secretReceiver = secretReceiver,
            commandRepeater = object : CommandRepeater {
                override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
                    // repeat the command
                    readIdCard(pin1)
                }
            }
        )

        val readAndUnwrapSecretCommand = ReadAndUnwrapSecretCommand(readToProcessCommand, unwrapSecretCommand,
            object : CommandRepeater {
                override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
                    readIdCard(pin1)
                }
            },
            {
                terminalClient.appDialogManager.hideProgressDialog()
                showAuthDialog(enableAuthOnlyByPin1 = true)
            })

        // The command is only stored on MainActivity here; nothing in this class runs it.
        mainActivity.nextCommand = readAndUnwrapSecretCommand

        // Waiting dialog
        terminalClient.appDialogManager.showProgressDialog(mainActivity,
            ProgressViewer.ProgressParameters(
                mainActivity.getString(
                    R.string.card_wait_title_f,
                    mainActivity.getString(R.string.card_op_read)
                ),
                mainActivity.getString(R.string.useCard),
                showCancel = true
            ))
    }

    /**
     * Final step: the secret, stored session and card go to finishBauth3Auth; a failure result
     * shows an error and a success result shows the done message, and both dialogs call
     * onCloseFinalDialog when closed.
     */
    private val secretReceiver = object : SecretReceiver {
        override fun receiveSecret(secret: String) {
            val res = terminalClient.finishBauth3Auth(secret, this@AuthenticationProcessing.session!!, this@AuthenticationProcessing._card!!)

            if (res.isFailure)
                mainActivity.showMessageDialog(mainActivity.getString(R.string.card_err_unknown), true,
                    { onCloseFinalDialog() })
            if (res.isSuccess)
                mainActivity.showMessageDialog(mainActivity.getString(R.string.card_auth_done), false,
                    { onCloseFinalDialog() })
        }

        override fun cancel() {
            Log.i(TAG, "SecretReceiver dialog canceled.")
        }
    }

    /**
     * Acts only when startAuthProcess got closeAppAfterAuth; the flag is reset first so a repeated
     * close does nothing, and the browser opens from an IO coroutine only if the task has a
     * redirect URL and a view was stored.
     */
    private fun onCloseFinalDialog() {
        if (closeApplicationAfterIntentHandled) {
            closeApplicationAfterIntentHandled = false
            val redirectURL = task?.params?.redirectURL
            if (redirectURL != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    view?.apply {
                        terminalClient.showWebBrowser(this, redirectURL)
                    }
                }
            }
        }
    }
}
