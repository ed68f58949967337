/*
 * Registers a chosen card on the terminal over a TLS client, detaches the operation, opens a
 * signing session and collects the challenge that the terminal returns for the card certificate.
 * The shared card and session references and the challenge list are outputs that later steps read,
 * so receiveCard has to run first.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Log
import android.view.View

import auth.Auth
import auth.Bauth3SignSession

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.CardReceiver
import by.peltelin.avid.android.avidreader.util.CommonUtils.fromBase64

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import kotlin.jvm.internal.Ref

/**
 * Callback of the terminal register operation.
 * @param challengeBase64 receives the challenge returned by the terminal for the card certificate.
 */
class CardReceiverImpl(
    private val cardLate: Ref.ObjectRef<Card>,
    private val terminal: TerminalClient,
    private val view: View,
    private val taskData: TaskUrlData,
    private val sessionSign: Ref.ObjectRef<Bauth3SignSession>,
    private val authPin: PIN,
    private val challengeBase64: MutableList<String>
) : CardReceiver {

    override fun receiveCard(card: Card) {
        // The card is stored before registration starts, so it is set even if a later step fails.
        cardLate.element = card
        terminal.caStorage.launchWithClient { tls ->
            runBlocking {
                terminal.registerCardOnTerminal(
                    view,
                    tls,
                    terminal.terminalResource!!.key,
                    card
                ) { crd ->
                    try {
                        // With null metadata, no session is opened and no challenge is added.
                        val cardMetaData = terminal.detachOperation(view, tls, crd, taskData)
                        if (cardMetaData != null) {
                            val terminalCert =
                                terminal.extractTerminalCertificate(cardMetaData)
                            // This replaces any session held in the shared reference and passes
                            // the TLS parameters as UTF-8 bytes.
                            sessionSign.element = Auth.newBauth3SignSession(
                                cardMetaData.frontend_url,
                                cardMetaData.frontend_session_id, terminalCert,
                                terminal.caStorage.getTLSParams().encodeToByteArray()
                            )
                            val signTaskBytes: ByteArray = sessionSign.element!!.task
                            val signTaskJson = String(signTaskBytes, Charsets.UTF_8)
                            Log.i(
                                "TerminalClient",
                                "signTask: json=$signTaskJson"
                            )
                            // The session's JSON task is parsed, paired with the PIN value and
                            // then adjusted by refineParams.
                            val signTask = SignTask(
                                authPin.pinValue,
                                Json.decodeFromString<SignTaskParams>(signTaskJson)
                            )
                            terminal.refineParams(signTask)
                            // The card's base64 certificate is decoded, or null if the card has
                            // none, and sent with the serial. The challenge field of the JSON
                            // reply is kept.
                            val challengeStrB64 = Json.decodeFromString<CardCertResponse>(
                                sessionSign.element!!.sendCardCert(
                                    card.esign_cert01?.fromBase64(), card.serial
                                ).decodeToString()
                            ).challenge
                            println("---------- $challengeStrB64 ${card.serial}")
                            // The challenge is appended, so ChallengeBase64Lazy, which reads only
                            // the first element, gets the earliest challenge.
                            challengeBase64.add(challengeStrB64)
                        }
                    } catch (e: UnauthorizedException) {
                        // On an unauthorized detach, the card's apiKey is replaced by the result
                        // of deleting this terminal's key from it.
                        card.apiKey = TerminalResource.deleteRegisteredApiKey(card.apiKey, terminal.terminalResource!!.key)
                        terminal.appDialogManager.showMessage(view, R.string.err_detach_unauthorized)
                    }
                }
            }
        }
    }

    override fun cancel() {
        terminal.cancelMsg(view)
    }
}
