/*
 * Receives Firebase Cloud Messaging callbacks and routes them. A non-empty data payload is copied
 * into a WorkManager one-time job run by MessagingWorker, a notification payload is shown through
 * NotificationUtils, and a refreshed token is passed to the app's PusherManager. One message can
 * carry both payloads, and then both paths run. NotificationUtils is created in onCreate, which
 * the service lifecycle calls before any message callback.
 */
package by.peltelin.avid.android.avidreader.push

import android.util.Log

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.util.NotificationUtils

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class AvIdCardFirebaseMsgService : FirebaseMessagingService() {

    lateinit var notificationUtils: NotificationUtils

    override fun onCreate() {
        super.onCreate()
        if (BuildConfig.DEBUG) Log.d(TAG, "Constructor called")
        notificationUtils = NotificationUtils(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (BuildConfig.DEBUG) Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            if (BuildConfig.DEBUG) Log.d(TAG, "Message data payload: " + remoteMessage.data)
            scheduleJob(remoteMessage)
        }
        remoteMessage.notification?.let {
            if (BuildConfig.DEBUG) Log.d(TAG, "Notification: " + it.title + ", " + remoteMessage.notification!!.body)
            sendNotification(it)
        }
    }

    private fun sendNotification(notification: RemoteMessage.Notification) {
            // setup runs before every send, and a missing body or title falls back to "?".
            notificationUtils.setup()
            notificationUtils.sendMessageNotification(this, notification.body ?: "?", notification.title ?: "?")
    }

    override fun onNewToken(token: String) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Refreshed Token: \"$token\"")
        sendRegistrationToServer(token)
    }

    /**
     * Each data entry becomes a string input value under the same key, which is how
     * MessagingWorker later finds messageId, type and the other fields.
     */
    private fun scheduleJob(remoteMessage: RemoteMessage) {
        val work = OneTimeWorkRequest.Builder(MessagingWorker::class.java)
                .setInputData(Data.Builder().apply {
                    for (entry in remoteMessage.data) {
                        val key = entry.key
                        val value = entry.value
                        putString(key, value)
                    }
                }.build()).build()
        WorkManager.getInstance(applicationContext).beginWith(work).enqueue()
    }

    /**
     * The new token is forwarded with the application context to the shared PusherManager from
     * AvApp.instance.
     */
    private fun sendRegistrationToServer(token: String) {
        val pusherManager = AvApp.instance.pusherManager
        pusherManager.refreshTokenRegistration(applicationContext, token)
    }

    companion object {
        private const val TAG = "AvIdCardFirebaseMsgService"
    }
}
