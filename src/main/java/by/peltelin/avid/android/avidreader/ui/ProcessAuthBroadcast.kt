/*
 * Reads a DataMessage from the intent extra "extra.message.data" and, when one is present, opens
 * the terminal authentication dialog. The dialog shows the message title and id. From API 33 the
 * typed getParcelableExtra is used. Older versions cast the untyped parcelable with as?, so a
 * missing extra or one of another type gives null and no dialog appears.
 */
package by.peltelin.avid.android.avidreader.ui

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.intf.PinReceiver
import by.peltelin.avid.android.avidreader.push.DataMessage

private const val TAG = "MainActivity"

fun processAuthBroadcast(inputIntent: Intent, activity: MainActivity, owner: LifecycleOwner) {
    val dataMessage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        inputIntent.getParcelableExtra("extra.message.data", DataMessage::class.java)
    else
        @Suppress("DEPRECATION") inputIntent.getParcelableExtra<Parcelable>("extra.message.data") as? DataMessage

    dataMessage?.let {
        val id = it.certId
        val label = it.title
        // certId and title reach the log only in debug builds.
        if (BuildConfig.DEBUG) {
            Log.i(TAG, "processAuthBroadcast: (id=$id, label=$label)")
        }
        //запрос на аутентификацию по сертификату
        activity.appDialogManager.showTerminalAuthDialog(
            owner,
            AppDialogManager.AuthDialogParameters(
                "Запрос авторизации",
                label,
                it.messageId,
                listOf(),
                "Приложение ??",
                "Приложение ?",
                "Операция ???",
                "Операция ?"
            ), null, null,
            object : PinReceiver {
                // The entered PIN is not passed anywhere from here; receiving it only writes a log
                // line.
                override fun receivePIN(pin: PIN) {
                    Log.i(TAG, "processAuthBroadcast: PIN received")
                }

                // Cancelling likewise only writes a log line.
                override fun cancel() {
                    Log.i(TAG, "processAuthBroadcast: Cancel Received")
                }
            })
    }
}
