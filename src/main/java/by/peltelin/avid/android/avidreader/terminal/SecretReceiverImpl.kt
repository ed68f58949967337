/*
 * Passes a secret into the open signing session and appends the updated task's signature requests
 * to a shared list. The session must already be set, for example by CardReceiverImpl.receiveCard,
 * or receiveSecret throws.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Log
import android.view.View

import auth.Bauth3SignSession

import by.peltelin.avid.android.avidreader.id_card.Signature
import by.peltelin.avid.android.avidreader.intf.SecretReceiver
import by.peltelin.avid.android.avidreader.util.CardUtils.convertSignReqsIn
import by.peltelin.avid.android.avidreader.util.CommonUtils.fromBase64

import kotlin.jvm.internal.Ref

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Callback of the terminal registered card operation.
 */
class SecretReceiverImpl(
    private val sessionSign: Ref.ObjectRef<Bauth3SignSession>,
    private val signRequest: MutableList<Signature>,
    private val terminal: TerminalClient,
    private val view: View
) : SecretReceiver {

    override fun receiveSecret(secret: String) {
        val session = sessionSign.element
            ?: throw UninitializedPropertyAccessException("lateinit property sessionSign has not been initialized")
        // The secret is decoded from base64 first, and updateTask returns the updated task as JSON
        // bytes.
        val signTaskBytes: ByteArray = session.updateTask(secret.fromBase64())
        val signTaskStr = signTaskBytes.decodeToString()
        Log.i(
            "TerminalClient",
            "signTask Updated: json=$signTaskStr"
        )
        // The task's sign.reqs are converted to Signature objects and added after any entries
        // already in the list.
        signRequest.addAll(Json.decodeFromString<SignTaskParams>(signTaskStr).sign.reqs.convertSignReqsIn())

    }

    override fun cancel() {
        terminal.cancelMsg(view)
    }
}
