/*
 * Sends finished signatures back through the signing session. Each signature's description, hashes
 * and signature value go into one JSON Sign object, together with the card's signing certificate.
 * The card and session come from shared references that must be filled beforehand, and a missing
 * one throws UninitializedPropertyAccessException.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Log
import android.view.View

import auth.Bauth3SignSession

import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.Signature
import by.peltelin.avid.android.avidreader.intf.SignatureReceiver

import kotlin.jvm.internal.Ref

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * send signatures to the terminal.
 */
class SignatureReceiverImpl(
    private val cardLate: Ref.ObjectRef<Card>,
    private val sessionSign: Ref.ObjectRef<Bauth3SignSession>,
    private val terminal: TerminalClient,
    private val view: View
) : SignatureReceiver {
    override fun receiveSignatures(signatures: List<Signature>) {

        // The card is checked before the session, so a missing card is reported even when the
        // session is missing too.
        val card = cardLate.element
            ?: throw UninitializedPropertyAccessException("lateinit property cardLate has not been initialized")
        val signReqsJson = Json.encodeToString(
            Sign(
                signatures.map { SignReq(it.descr, it.hash, it.tbsHash, it.sign) },
                card.esign_cert01
            )
        )
        if (BuildConfig.DEBUG) Log.d("TerminalClient", "processSignatures: json=$signReqsJson")
        val session = sessionSign.element
            ?: throw UninitializedPropertyAccessException("lateinit property sessionSign has not been initialized")
        // The JSON is sent as UTF-8 bytes, tagged with TerminalClient.AGENT.
        session.respond(signReqsJson.toByteArray(Charsets.UTF_8), TerminalClient.AGENT)

    }

    override fun cancel() {
        terminal.cancelMsg(view)
    }
}
