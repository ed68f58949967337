package by.peltelin.avid.android.avidreader.util

import android.content.Context
import java.util.UUID

object AndroidDeviceIdentifier {
    private const val PREFERENCES = "AndroidDeviceIdentifier"
    private const val KEY_DEVICE_ID = "deviceId"

    /**
     * A random UUID made on first use and kept in the app's preferences, so it stays the same
     * until the app's data is cleared.
     */
    @Synchronized
    fun getUniqueDeviceIdentifier(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_ID, it).apply() }
    }
}
