package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.ui.ProgressDialog

/**
 * Holds the progress dialog that is shown now.
 */
interface ProgressHolder {
    fun clearDialog()

    /**
     * Takes the held dialog out, so the holder is empty, and hands it to operation (null if none).
     */
    fun extractProgressDialog(operation: (ProgressDialog?) -> Unit)

    fun replaceProgressDialog(progressDialog: ProgressDialog, params: ProgressViewer.ProgressParameters)
}
