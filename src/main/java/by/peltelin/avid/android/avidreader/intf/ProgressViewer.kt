/*
 * Shows and hides progress: ProgressParameters defaults to zero minShowTime, a shown cancel option
 * and no image, and hideProgress takes a status with an optional result.
 */
package by.peltelin.avid.android.avidreader.intf

import android.view.View

interface ProgressViewer {
    fun showProgress(progressParameters: ProgressParameters, cancelListener: View.OnClickListener?)
    fun hideProgress(status: Boolean, result: String? = null)
    class ProgressParameters(val title: CharSequence, val message: CharSequence, val minShowTime: Int = 0, val showCancel: Boolean = true, val showImage: Boolean = false)
}
