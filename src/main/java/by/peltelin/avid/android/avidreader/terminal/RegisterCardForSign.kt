/*
 * Registers a card on the current terminal, then inside the registration callback detaches the
 * task, opens a sign session from the terminal's answer and turns its JSON task into a dialog
 * title. The caller gets the result only through params.element, which stays untouched when
 * detachOperation returns null or an error is caught. An UnauthorizedException drops the card's
 * API key for this terminal and shows a message. Any other exception is reported and shown with an
 * option to send the log.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Log
import android.view.View

import auth.Auth

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.db.Card

import kotlin.jvm.internal.Ref

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import tls.Client

internal suspend fun TerminalClient.registerCardForSign(
    view: View,
    tls: Client,
    card: Card,
    taskData: TaskUrlData,
    params: Ref.ObjectRef<AppDialogManager.SignDialogParameters>
) {
    // terminalResource must be set before the call, because this !! throws outside the try and no
    // dialog covers that case.
    val terminalKey = terminalResource!!.key
    registerCardOnTerminal(view, tls, terminalKey, card) { crd ->
        try {
            val terminalAuthResponse = detachOperation(view, tls, crd, taskData)
            if (terminalAuthResponse != null) {
                val terminalCert = extractTerminalCertificate(terminalAuthResponse)
                val signSession = Auth.newBauth3SignSession(
                    terminalAuthResponse.frontend_url, // frontend_url
                    terminalAuthResponse.frontend_session_id, // frontend_session_id
                    terminalCert, // terminal_cert
                    caStorage.getTLSParams().encodeToByteArray()
                )
                // The session task holds UTF-8 JSON bytes, which are decoded to SignTaskParams
                // before refining.
                val task = String(signSession.task, Charsets.UTF_8)
                Log.i("TerminalClient", "signTask: json=$task")
                val signTaskParams = Json.decodeFromString<SignTaskParams>(task)
                val signTask = refineParams(SignTask(params = signTaskParams))
                params.element = createTitleForSign(signTask)
            }
        } catch (ex: UnauthorizedException) {
            card.apiKey = TerminalResource.deleteRegisteredApiKey(
                card.apiKey, terminalResource!!.key)
            appDialogManager.showMessage(view,
                R.string.err_detach_unauthorized)
        } catch (ex: Exception) {
            appDialogManager.reportError(ex)
            appDialogManager.showMessage(view, R.string.err_detach, allowSendLog = true)
        }
    }
}
