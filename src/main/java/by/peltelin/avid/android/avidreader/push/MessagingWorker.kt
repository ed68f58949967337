/*
 * Handles one Firebase data message in the background. It requires a messageId, confirms it to
 * PusherManager, then turns the payload into a DataMessage and broadcasts it as an auth or sign
 * request. Payloads with a type field choose auth or sign by that value, while payloads without
 * one are always treated as sign requests keyed by requestId. Any exception, including a missing
 * messageId, becomes a toast, and the work still reports success.
 */
package by.peltelin.avid.android.avidreader.push

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils

import java.io.IOException

class MessagingWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): ListenableWorker.Result {
        try {
            processInData(inputData)
        } catch (e: Exception) {
            if (BuildConfig.DEBUG) Log.e(TAG, "ERROR", e)
            val utils = BaseCtxUtils(applicationContext)
            val msg = String.format(applicationContext.getString(R.string.log_push_error), e.message)
            utils.showToast(msg)
        }
        // Success is returned even after a failure, so WorkManager does not retry the message.
        return ListenableWorker.Result.success()
    }

    private fun processInData(data: Data) {
        val messageId = data.getString("messageId")?:""
        // A blank or absent messageId stops processing before confirm and lands in the catch in
        // doWork.
        if (messageId.isBlank()) throw IOException("messageId not specified")

        val pusherManager = AvApp.instance.pusherManager
        // Confirmation happens before the payload is parsed, so a message is confirmed even if its
        // type is unknown or its requestId fails to parse.
        pusherManager.confirm(messageId)

        val specified = (data.getString("type")?:"").isNotBlank() // format with specified type
        if (specified) {
            val type = data.getString("type")?:""
            // Only "auth" and "sign" broadcast anything; any other type value ends here silently.
            when (type) {
                "auth" -> {
                    val title = data.getString("label")?:""
                    // Auth payloads carry the certificate id under key_id, while sign payloads
                    // carry it under certId.
                    val certId = data.getString("key_id")?:""
                    ask4Auth(messageId, title, certId)
                }
                "sign" -> {
                    val title = data.getString("label")?:""
                    val certId = data.getString("certId")?:""
                    ask4Sign(messageId, title, certId)
                }
            }
        } else { // no type, signature request identified by requestId
            // A non-numeric requestId throws NumberFormatException, which doWork catches; an
            // absent requestId gives 0.
            val requestId = (data.getString("requestId")?:"0").toLong()
            val requestType = data.getString("requestType")?:"?"
            val certId = data.getString("certId")?:"?"
            ask4Sign(messageId, requestId, requestType, certId)
        }
    }

    private fun ask4Auth(messageId: String, title: String, certId: String) {
        val intent = Intent("by.peltelin.avidcard.tool.broadcastCloudRequest").apply {
            putExtra("broadcastCloudAsk4PIN", "X")
            val data = DataMessage(messageId, title, certId)
            putExtra("extra.message.data", data)
        }
        applicationContext.sendBroadcast(intent)
    }

    private fun ask4Sign(messageId: String, title: String, certId: String) {
        val intent = Intent("by.peltelin.avidcard.tool.broadcastCloudRequest").apply {
            putExtra("broadcastCloudAsk4Sign", "X")
            val data = DataMessage(messageId, title, certId)
            putExtra("extra.message.data", data)
        }
        applicationContext.sendBroadcast(intent)
    }

    /**
     * Used for untyped payloads, which carry no label, so the title is the fixed "???" text.
     */
    private fun ask4Sign(messageId: String, requestId: Long, requestType: String, certId: String) {
        val intent = Intent("by.peltelin.avidcard.tool.broadcastCloudRequest").apply {
            putExtra("broadcastCloudAsk4Sign", "X")
            val data = DataMessage(messageId, "???", certId, requestId = requestId, requestType =  requestType)
            putExtra("extra.message.data", data)
        }
        applicationContext.sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "MessagingWorker"
    }
}
