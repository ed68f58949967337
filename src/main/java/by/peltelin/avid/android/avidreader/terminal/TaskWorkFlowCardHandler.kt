/*
 * Handles the card that terminal registration hands back: it detaches the task for that card,
 * extracts the terminal certificate and runs the auth or sign task named in taskData.operation. An
 * UnauthorizedException restarts the whole workflow with a fresh registration, up to a limit
 * checked against loopCount, and each relaunch passes loopCount on increased by one. Other
 * exceptions are not caught here and propagate out of invoke.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Log
import android.view.View

import auth.Bauth3Session

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.AuthPostProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tls.Client

internal class TaskWorkFlowCardHandler(
    private val terminal: TerminalClient,
    private val view: View,
    private val tls: Client,
    private val taskData: TaskUrlData,
    private val loopCount: Int,
    private val card: Card,
    private val terminalResource: TerminalResource.Resource,
    private val pin: PIN?
) : Function1<Card, Unit> {

    override fun invoke(crd: Card) {
        try {
            val resp = terminal.detachOperation(view, tls, crd, taskData)
            // When the response is null, the handler does nothing further.
            if (resp != null) {
                val terminalCert = terminal.extractTerminalCertificate(resp)

                // Any operation other than "auth" or "sign" only shows an error that names the
                // operation string.
                when (taskData.operation) {
                    "auth" -> terminal.authTask(
                        view,
                        terminalResource,
                        crd,
                        resp, terminalCert,
                        object : AuthPostProcessor { override fun process(clientFlow: TerminalClient.ClientFlow, session: Bauth3Session, dialogParams: AppDialogManager.AuthDialogParameters) {
                            // The launch is not awaited, so clearing the state on the IO
                            // dispatcher may run at the same time as processAuthFinishSuccess
                            // below.
                            CoroutineScope(Dispatchers.IO).launch {
                                // Удаляем состояние приложения
                                val cardState: Card? =
                                    terminal.appDialogManager.getToolApp()
                                        .cardHolder
                                        .getCurrentCard()

                                // State is cleared when no card is current or the current card is
                                // not completed. A completed card keeps its state.
                                if (cardState == null || !cardState.isCompleted) {
                                    terminal.appDialogManager.getToolApp()
                                        .clearCardState()
                                }
                            }
                            terminal.processAuthFinishSuccess(
                                view,
                                tls,
                                crd,
                                taskData,
                                clientFlow,
                                session,
                                dialogParams
                            )
                        }}, pin
                    )

                    "sign" ->
                        terminal.signTask(view, crd, resp, terminalCert, terminalResource)

                    else -> terminal.appDialogManager.showMessage(
                        view,
                        terminal.appDialogManager.getString(
                            R.string.error_bad_oper_url_f,
                            taskData.operation
                        )
                    )
                }
            }
        } catch (ex: UnauthorizedException) {
            Log.w("TerminalClient", "Repeat registration #$loopCount", ex)

            // For example, a handler with loopCount 2 deletes the stale API key and relaunches
            // with 3. If that attempt is rejected too, 3 is not below 3, so the error message is
            // shown instead of another retry.
            if (loopCount < 3) {
                // make the previous Api key not valid

                card.apiKey = TerminalResource.deleteRegisteredApiKey(
                    card.apiKey, terminalResource.key
                )
                // The relaunch gets the same card, taskData, resource and pin. The old key has
                // already been removed from the constructor's card, not from the callback's crd.
                terminal.launchWorkFlowRoutine(
                    view, loopCount + 1,
                    card, taskData, terminalResource, pin
                )
            } else {
                terminal.appDialogManager.showMessage(
                    view,
                    R.string.err_detach_unauthorized
                )
            }
        }
    }
}
