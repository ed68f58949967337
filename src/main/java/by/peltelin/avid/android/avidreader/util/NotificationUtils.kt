package by.peltelin.avid.android.avidreader.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import by.peltelin.avid.android.avidreader.R

/**
 * Posts the app's notifications on its notification channel; a tap opens the app.
 */
class NotificationUtils(private val context: Context) {

    /**
     * Creates the channel; it has to exist before a notification is posted on Android 8 and later.
     */
    fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = context.getString(R.string.channel_description)
            NotificationManagerCompat.from(context).createNotificationChannel(channel)
        }
    }

    /**
     * A terminal has sent a new request to sign.
     */
    fun createSignNotification(title: String, message: String) {
        notify(context, SIGN_NOTIFICATION_ID, title, message)
    }

    /**
     * A push message; each one replaces the one before.
     */
    fun sendMessageNotification(context: Context, messageBody: String, messageTitle: String) {
        notify(context, MESSAGE_NOTIFICATION_ID, messageTitle, messageBody)
    }

    private fun notify(context: Context, id: Int, title: String, message: String) {
        val builder = NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
            .setSmallIcon(R.drawable.idc_logo)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_IMMUTABLE))
        }
        // Without the POST_NOTIFICATIONS permission the system drops the notification.
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }

    companion object {
        private const val SIGN_NOTIFICATION_ID = 1
        private const val MESSAGE_NOTIFICATION_ID = 2
    }
}
