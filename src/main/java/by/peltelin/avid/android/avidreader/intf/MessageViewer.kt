package by.peltelin.avid.android.avidreader.intf

import android.view.View

interface MessageViewer {
    /**
     * Shows the message in a dialog. listener runs when the user has read it. positiveText labels
     * the button; with allowSendLog the button also offers the app's log to be sent.
     */
    fun showMessage(view: View, resource: Int, listener: View.OnClickListener? = null, length: Int = 0,
                    isError: Boolean = false, positiveText: String? = null, allowSendLog: Boolean = false)

    fun showMessage(view: View, message: String, listener: View.OnClickListener? = null, length: Int = 0,
                    isError: Boolean = false, positiveText: String? = null, allowSendLog: Boolean = false)
}
