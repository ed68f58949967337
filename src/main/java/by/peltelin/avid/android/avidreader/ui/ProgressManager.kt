/*
 * Shows progress through the given viewer as soon as it is built and hides it on close, reporting
 * the status and result message set in between, so a use block hides it even when the work throws.
 */
package by.peltelin.avid.android.avidreader.ui

import android.view.View
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import java.io.Closeable

class ProgressManager(private val progressViewer: ProgressViewer,
                      private val initParam: ProgressViewer.ProgressParameters,
                      cancelListener: View.OnClickListener?): Closeable {

    var status: Boolean = false
    var resultMessage: String? = null

    init {
        progressViewer.showProgress(initParam, cancelListener)
    }

    override fun close() {
        progressViewer.hideProgress(status, resultMessage)
    }
}
