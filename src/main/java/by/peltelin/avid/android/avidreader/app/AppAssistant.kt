/*
 * Helper bound to one BaseActivity that gives screens shared access to the AvApp application
 * object, lifecycle-state checks, Snackbar messages and a delayed synthetic tap on an EditText.
 * Snackbar and tap work is handed to the UI thread through activity.runOnUiThread, so callers may
 * invoke these methods from any thread. Subclasses build on the activity field and reportError.
 */
package by.peltelin.avid.android.avidreader.app

import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import by.peltelin.avid.android.avidreader.ui.BaseActivity
import com.google.android.material.snackbar.Snackbar
import com.michaelflisar.changelog.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class AppAssistant (activity: BaseActivity) : BaseCtxUtils(activity){

    val activity: BaseActivity = activity

    /**
     * Casts the activity's application to AvApp; an Application of any other class makes this
     * throw ClassCastException.
     */
    fun getToolApp(): AvApp {
        return activity.application as AvApp
    }

    /**
     * The JvmName keeps this getter from clashing on the JVM with getToolApp(), so Java callers
     * see both getToolApp() and toolApp().
     */
    val toolApp: AvApp
        @JvmName("toolApp") get() = getToolApp()

    fun isSettingsOpenKeyboardOn() = SHOW_KEYBOARD

    /**
     * The getter is renamed because its default JVM name, isSettingsOpenKeyboardOn(), would
     * collide with the function above; both return SHOW_KEYBOARD.
     */
    val isSettingsOpenKeyboardOn: Boolean
        @JvmName("settingsOpenKeyboardOn") get() = SHOW_KEYBOARD

    fun reportError(e: Exception) {
        getToolApp().reportError(e)
    }

    private fun getMainRootView(): View {
        return activity.findViewById<View>(android.R.id.content).rootView
    }

    /**
     * STARTED means the activity is visible; isActivityRunning below also requires RESUMED, the
     * foreground state.
     */
    fun isActivityStarted(): Boolean {
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    fun isActivityRunning(): Boolean {
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * A length of 0 gives a short Snackbar and any other value a long one. A null view falls back
     * to the window's root view. The T/F in the log tells whether the call came on the main
     * thread.
     */
    fun showMessageOnMainThread(view: View?, message: String, listener: View.OnClickListener?, length: Int) {
        Log.i(TAG, "showMessageOnMainThread[" + (if (Looper.myLooper() == Looper.getMainLooper()) "T" else "F") + "]: " + message)
        val v =  view ?: getMainRootView()
        activity.runOnUiThread {
                    val snackBar = Snackbar.make(
                        v, message, if (length == 0) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG
                    )
                            .setAction(android.R.string.ok, listener)
                    val snackBarView = snackBar.view
                    val textView = snackBarView
                        .findViewById<TextView>(R.id.snackbar_text)
                    // Allows up to five lines of message text.
                    textView.maxLines = 5
                    if (snackBarView.layoutParams is CoordinatorLayout.LayoutParams) {
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        Log.i(
                            TAG,
                            "showMessageOnMainThread: topMargin=" + params.topMargin + ", bottomMargin=" + params.bottomMargin
                        )
                        // Doubles the bottom margin and raises small results to 48. For example,
                        // 10 becomes 20, which is under 24, so it is set to 48; 16 becomes 32 and
                        // stays.
                        params.bottomMargin *= 2
                        if (params.bottomMargin < 24) {
                            params.bottomMargin = 48
                        }
                        // Assigning the params back makes the view lay out again with the new
                        // margin; this only happens inside a CoordinatorLayout.
                        snackBarView.layoutParams = params
                    }
                    snackBar.show()
                }
    }

    fun generateChangelogTitle(): String {
        return readAppVersion("Changelog", by.peltelin.avid.android.avidreader.R.string.app_changelog_f)
    }

    /**
     * Simulates a tap on the field after delay milliseconds, 450 by default. A coroutine on
     * Dispatchers.Default waits, then ACTION_DOWN and ACTION_UP events at (0,0) are dispatched on
     * the UI thread. Each call creates its own CoroutineScope.
     */
    fun clickEditTextDelayed(edit: EditText, delay: Long = EDIT_CLICK_DELAY) {
        Log.d(TAG, "clickEditTextDelayed for " + delay)
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            delay(delay)
            activity.runOnUiThread {
                        Log.d(TAG, "clickEditTextDelayed - dispatchTouchEvent")
                        // The down event must come before the up event for the pair to act as a
                        // click.
                        edit.dispatchTouchEvent(
                            MotionEvent.obtain(
                                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, 0f, 0f, 0
                            )
                        )
                        edit.dispatchTouchEvent(
                            MotionEvent.obtain(
                                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, 0f, 0f, 0
                            )
                        )
                    }
        }
    }

    companion object {
        private const val TAG = "AppAssistant"
        /**
         * Fixed at true, so both forms of isSettingsOpenKeyboardOn always return true.
         */
        private const val SHOW_KEYBOARD = true
        private const val EDIT_CLICK_DELAY = 450L
    }
}
