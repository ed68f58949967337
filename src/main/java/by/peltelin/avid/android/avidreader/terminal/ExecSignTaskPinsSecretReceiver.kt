/*
 * Applies a secret received during a PIN-protected sign task to the sign session. The Base64
 * secret is decoded and passed to bauthSignSession.updateTask, and the returned bytes are parsed
 * as UTF-8 JSON into SignTaskParams. The resulting sign requests are converted and appended to the
 * caller's shared signReqs list.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Log
import android.view.View
import by.peltelin.avid.android.avidreader.id_card.Signature
import by.peltelin.avid.android.avidreader.intf.SecretReceiver
import by.peltelin.avid.android.avidreader.terminal.TerminalClient.ClientFlow
import by.peltelin.avid.android.avidreader.util.CardUtils.convertSignReqsIn
import by.peltelin.avid.android.avidreader.util.CommonUtils.fromBase64
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class ExecSignTaskPinsSecretReceiver(
    private val clientFlow: ClientFlow,
    private val signReqs: MutableList<Signature>, // in/out
    private val terminalClient: TerminalClient,
    private val view: View,
) : SecretReceiver {
    private val TAG = "TerminalClient"

    override fun receiveSecret(secret: String) {
        // Requires clientFlow.bauthSignSession to be set already, because the !! throws otherwise.
        // Decoding and JSON errors are not caught here and reach the caller.
        val bs = clientFlow.bauthSignSession!!.updateTask(secret.fromBase64())
        val tsk = bs.decodeToString()
        Log.i(TAG, "signTask Updated: json=$tsk")
        val params = Json.decodeFromString<SignTaskParams>(tsk)
        // New requests are added after any already in the list, which stays owned by the caller.
        signReqs.addAll(convertSignReqsIn(params.sign.reqs))
    }

    /**
     * Cancelling shows the cancel message only, and the sign session is not deleted.
     */
    override fun cancel() {
        terminalClient.cancelMsg(view)
    }
}
