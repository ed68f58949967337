/*
 * Base dialog fragment that reads two optional arguments in onCreate, a receiver key and a
 * keyboard flag, and exposes them read-only to subclasses.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment

open class BaseDialog : AppCompatDialogFragment() {
    companion object {
        // EXTRAS
        const val EXTRA_RECEIVER_KEY = "extra.receiver.key"
        const val EXTRA_OPEN_KEYBOARD = "extra.keyboard"
    }

    private var _openKeyboard = false
    protected var receiverKey: String? = null
        private set
    protected val openKeyboard get() = _openKeyboard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            getString(EXTRA_RECEIVER_KEY)?.let {
                // Overwritten only when the argument is present; otherwise it stays null.
                receiverKey = it
            }
            // getBoolean yields false when the extra is absent.
            _openKeyboard = getBoolean(EXTRA_OPEN_KEYBOARD)
        }
    }
}
