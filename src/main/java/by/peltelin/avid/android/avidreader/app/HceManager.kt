/*
 * Tracks whether an HCE presentation is running and passes its one result to a registered
 * receiver. Both HCE switches are read from the default shared preferences on every access. A
 * caller starts a presentation with a receiver, and signalHceResult later delivers the outcome and
 * clears that state.
 */
package by.peltelin.avid.android.avidreader.app

import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.intf.HceResult
import by.peltelin.avid.android.avidreader.intf.HceResultReceiver
import by.peltelin.avid.android.avidreader.util.BiometricUtil

/**
 * Manage HCE mode.
 *
 */
class HceManager(val avApp: AvApp) {

    private var presentationStarted = false
    private var resultReceiver: HceResultReceiver? = null

    /**
     * Turns the fingerprint option off when biometrics are not available, because its preference
     * defaults to true when unset.
     */
    fun setup() {
        if (BiometricUtil.getBiometricAvailability(avApp) != BiometricUtil.BiometricAvailability.BaSuccess) {
            saveHceFingerprintEnabled(false)
        }
    }

    /**
     * Reports true only while a presentation is started and the HCE preference is on; switching
     * the preference off does not clear the stored receiver.
     */
    val isPresentationStarted get() = presentationStarted && isHceEnabled

    val isHceEnabled: Boolean get() {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(avApp)
        return sharedPreference.getBoolean(avApp.getString(R.string.pref_allow_hce_active_card), false)
    }

    val isHceFingerprintEnabled: Boolean get() {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(avApp)
        return sharedPreference.getBoolean(avApp.getString(R.string.pref_hce_with_fingerprint), true)
    }

    fun saveHceFingerprintEnabled(value: Boolean) {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(avApp)
        val editor: SharedPreferences.Editor = sharedPreference.edit()
        editor.putBoolean(avApp.getString(R.string.pref_hce_with_fingerprint), value)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read already sees the new value.
        editor.apply()
    }

    /**
     * Replaces any earlier receiver without notifying it.
     */
    fun startHcePresentation(action: HceResultReceiver) {
        presentationStarted = true
        resultReceiver = action
    }

    fun finishHcePresentation() {
        presentationStarted = false
        resultReceiver = null
    }

    fun signalHceResult(result: HceResult?) {
        // A null result becomes HceResult(false, ""), so the receiver never gets null; the state
        // is then cleared, so a second signal reaches no receiver.
        resultReceiver?.onFinish(result ?: HceResult(false, ""))
        finishHcePresentation()
    }

}
