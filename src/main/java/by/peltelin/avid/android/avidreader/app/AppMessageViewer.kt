/*
 * Turns MessageViewer calls into MessageDialog fragments shown through the activity's
 * FragmentManager, with an optional button that e-mails the app log. Both showMessage overloads
 * end in showMessageDialog. It records the title and text as Crashlytics custom keys, registers a
 * fragment result listener on the UI thread, and then either shows the dialog or, if the activity
 * is not running, hands it to addSuspendedDialog. openUrl uses the same path to report when no app
 * can open a URL.
 */
package by.peltelin.avid.android.avidreader.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.intf.MessageViewer
import by.peltelin.avid.android.avidreader.ui.BaseActivity
import by.peltelin.avid.android.avidreader.ui.MessageDialog
import by.peltelin.avid.android.avidreader.util.LogUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase

open class AppMessageViewer (activity: BaseActivity) : AppAssistant(activity),
    MessageViewer
{

    val supportFragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    override fun showMessage(view: View, resource: Int, listener: View.OnClickListener?, length: Int, isError: Boolean, positiveText: String?, allowSendLog: Boolean) {
        // Resolves the string resource and delegates to the String overload.
        val msg = context.getString(resource)
        showMessage(view, msg, listener, length, isError, positiveText, allowSendLog)
    }

    override fun showMessage(view: View, message: String,
                             listener: View.OnClickListener?, length: Int, isError: Boolean, positiveText: String?, allowSendLog: Boolean) {
        // With allowSendLog the button sends the log by e-mail once the message is read.
        val onRead = if (allowSendLog) View.OnClickListener { listener?.onClick(it); sendLog(view) } else listener
        // With allowSendLog and a null positiveText, the button is labelled with the
        // logcat_pref_title string; otherwise positiveText is used as given, even if null.
        val buttonText = if (allowSendLog) positiveText ?: activity.getString(R.string.logcat_pref_title) else positiveText
        // The title depends on the caller's listener, not on onRead. With a listener it is
        // attention_title, otherwise app_name, even when allowSendLog added a send action. isError
        // is passed on as the gotoSettings flag.
        if (listener != null) {
            showMessageDialog(activity, activity.getString(R.string.attention_title), message, onRead, isError, buttonText)
        } else {
            showMessageDialog(activity, activity.getString(R.string.app_name), message, onRead, isError, buttonText)
        }
    }

    private fun sendLog(view: View) {
        // If the log e-mail can't be prepared, a second message dialog reports err_prepare_log.
        if (!LogUtils(this).sendLogEmail()) {
            showMessage(view, R.string.err_prepare_log)
        }
    }


    private fun showMessageDialog(lifecycleOwner: LifecycleOwner, info: String, msg: String,
                                  listener: View.OnClickListener?, gotoSettings: Boolean = false, positiveButtonText: String? = null) {
        Log.i(TAG, "showMessageDialog, operation=" + info)
        // Every dialog uses this one key. Registering a listener for a key replaces any earlier
        // listener for it, so only the latest listener receives a result.
        val requestKey = "key:MessageDialog"
        // Crash reports then carry the title and message of the last dialog requested.
        Firebase.crashlytics.setCustomKeys {
            key("operation", info)
            key("message", msg)
        }
        activity.runOnUiThread {
                    val fm = supportFragmentManager
                    fm.setFragmentResultListener(requestKey, lifecycleOwner
                    ) { requestKey, _ ->
                        Log.i(TAG, "showMessageDialog: got requestKey=" + requestKey)
                        // The listener receives a null View, so listeners here can't use their
                        // argument.
                        listener?.onClick(null)
                    }
                    val dialog = MessageDialog.create(this, requestKey, info, msg, null, positiveButtonText, gotoSettings)
                    // When activity.isActivityRunning is false, the dialog goes to
                    // addSuspendedDialog instead of being shown now.
                    if (activity.isActivityRunning) {
                        dialog.show(supportFragmentManager, "MessageDialog")
                    } else {
                        activity.addSuspendedDialog(dialog)
                    }
                }
    }


    //PUBLIC METHODS
    fun openUrl(view: View, url: String) {
        // Opens the URL with ACTION_VIEW. If no installed app handles it, the
        // ActivityNotFoundException is reported and error_open_url is shown; other exceptions
        // propagate to the caller.
        val u = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, u)
        try {
            Log.v(TAG, "openUrl: " + u)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            reportError(e)
            showMessage(view, R.string.error_open_url)
        }
    }

    companion object {
        private const val TAG = "AppMessageViewer"
    }
}
