package by.peltelin.avid.android.avidreader.push

import android.app.Activity
import android.content.Context
import android.util.Log
import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.app.AvApp
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The app's push registration: the FCM token and the account id the pushes are meant for, and the
 * messages confirmed, all kept in the preferences "PusherManager". The code names no push server,
 * so nothing is sent anywhere.
 */
class PusherManager(private val avApp: AvApp) {

    private val preferences get() = avApp.getSharedPreferences(TAG, Context.MODE_PRIVATE)

    /**
     * Takes the account id from the settings and asks Firebase for the current token.
     */
    fun setup() {
        preferences.edit().putString(KEY_ACCOUNT_ID, avApp.readAccountId()).apply()
        try {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { refreshTokenRegistration(avApp, it) }
        } catch (e: IllegalStateException) {
            Log.w(TAG, "FirebaseMessaging error", e)
        }
    }

    fun refreshTokenRegistration(context: Context, token: String) {
        if (BuildConfig.DEBUG) Log.d(TAG, "refreshTokenRegistration: $token")
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
    }

    /**
     * The pushes are now meant for this account (the phone number of the settings).
     */
    fun modifyAccountId(activity: Activity, accountId: String) {
        Log.i(TAG, "modifyAccountId from ${activity.localClassName}")
        preferences.edit().putString(KEY_ACCOUNT_ID, accountId).apply()
    }

    /**
     * Records that the message arrived; a message id is confirmed once.
     */
    @Synchronized
    fun confirm(messageId: String) {
        val confirmed = preferences.getStringSet(KEY_CONFIRMED, emptySet())!!
        if (messageId !in confirmed) {
            preferences.edit().putStringSet(KEY_CONFIRMED, confirmed + messageId).apply()
        }
    }

    companion object {
        private const val TAG = "PusherManager"
        private const val KEY_TOKEN = "token"
        private const val KEY_ACCOUNT_ID = "accountId"
        private const val KEY_CONFIRMED = "confirmed"
    }
}
