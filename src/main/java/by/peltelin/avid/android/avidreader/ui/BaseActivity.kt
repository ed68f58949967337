/*
 * Base for the app's activities. It keeps a last-in-first-out stack of dialogs set aside for later
 * display, reports whether the activity is resumed, and declares how push messages are shown. Its
 * nested observer, once added to an activity's lifecycle, logs each event and keeps the app-wide
 * foreground activity in step: it sets it on resume and clears it on pause.
 */
package by.peltelin.avid.android.avidreader.ui

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import by.peltelin.avid.android.avidreader.app.AvApp
import java.util.Stack

abstract class BaseActivity : AppCompatActivity() {
    /** список отложенных диалогов */
    private val suspendedDialogs = Stack<BaseDialog>()

    /**
     * RESUMED is the highest lifecycle state, so this is true only between ON_RESUME and ON_PAUSE.
     */
    val isActivityRunning get() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    fun addSuspendedDialog(dialog: BaseDialog) {
        suspendedDialogs.push(dialog)
    }

    /**
     * Pops one dialog per call and returns null once the stack is empty, so callers can loop until
     * they get null.
     */
    fun getNextSuspendedDialog() : BaseDialog? {
        if (!suspendedDialogs.empty()) {
            return suspendedDialogs.pop()
        }
        return null
    }

    /** переопределяется в конкретной активити */
    abstract fun showPushMessage(messageBody: String, messageTitle: String)

    class LifeCycleObserver(val activity: BaseActivity) : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    Log.i("LifeCycleEvent", "on create")
                }
                Lifecycle.Event.ON_START -> {
                    Log.i("LifeCycleEvent", "on start")
                }
                Lifecycle.Event.ON_RESUME -> {
                    Log.i("LifeCycleEvent", "on resume")
                    AvApp.instance.setForegroundActivity(activity)
                }
                Lifecycle.Event.ON_PAUSE -> {
                    Log.i("LifeCycleEvent", "on pause")
                    // Cleared without checking which activity is stored. When switching
                    // activities, Android pauses the old one before resuming the new one, so the
                    // new one's ON_RESUME sets it again.
                    AvApp.instance.setForegroundActivity(null)
                }
                Lifecycle.Event.ON_STOP -> {
                    Log.i("LifeCycleEvent", "on stop")
                }
                Lifecycle.Event.ON_DESTROY -> {
                    Log.i("LifeCycleEvent", "on destroy")
                }
                Lifecycle.Event.ON_ANY -> {
                    Log.i("LifeCycleEvent", "on any")
                }
            }
        }
    }
}
