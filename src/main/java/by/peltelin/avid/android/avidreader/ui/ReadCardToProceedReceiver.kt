/*
 * Handles a card picked for a pending task URL by first showing a progress dialog tagged
 * ProgressDialogAUTH. It then hands the view, URL, card and PIN to the terminal client. Cancelling
 * only writes a debug log entry.
 */
package by.peltelin.avid.android.avidreader.ui

import android.net.Uri
import android.util.Log
import android.view.View
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.CardReceiver
import by.peltelin.avid.android.avidreader.intf.ProgressViewer

class ReadCardToProceedReceiver(
    private val activity: MainActivity,
    private val view: View,
    private val url: Uri,
    private val pin: PIN
) : CardReceiver {
    override fun receiveCard(card: Card) {
        activity.appDialogManager.showProgressDialog(
            activity,
            ProgressViewer.ProgressParameters(
                activity.appDialogManager.toolApp.getString(R.string.app_name),
                activity.appDialogManager.toolApp.getString(R.string.test_auth)
            ),
            "ProgressDialogAUTH"
        )
        // The progress dialog is shown before processing starts so it stays visible while the task
        // runs, and this receiver never dismisses it.
        activity.terminalClient.processNewTaskUrl(
            view,
            url,
            card,
            pin
        )
    }

    override fun cancel() {
        Log.d("MainActivity","Card loading cancelled")
    }
}
