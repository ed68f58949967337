/*
 * Holds at most one progress dialog under the object's lock: replaceProgressDialog stores it,
 * clearDialog drops it, and extractProgressDialog hands it to one caller.
 */
package by.peltelin.avid.android.avidreader.util

import by.peltelin.avid.android.avidreader.intf.ProgressHolder
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import by.peltelin.avid.android.avidreader.ui.ProgressDialog

/**
 * Keeps the progress dialog shown now.
 */
class ProgressHoldingCarry : ProgressHolder {
    private var progressDialog: ProgressDialog? = null

    @Synchronized
    override fun clearDialog() {
        progressDialog = null
    }

    override fun extractProgressDialog(operation: (ProgressDialog?) -> Unit) {
        // Taking and nulling in one locked step lets only one caller get the dialog; the operation
        // then runs outside the lock.
        val dialog = synchronized(this) { progressDialog.also { progressDialog = null } }
        operation(dialog)
    }

    @Synchronized
    override fun replaceProgressDialog(progressDialog: ProgressDialog, params: ProgressViewer.ProgressParameters) {
        this.progressDialog = progressDialog
    }
}
