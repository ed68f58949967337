/*
 * Function object that calls readCardToProceedSign on the activity with the captured source, view
 * and URL on every invocation.
 */
package by.peltelin.avid.android.avidreader.ui

import android.net.Uri
import android.view.View

class ReadCardToProceedSignRetry(
    private val activity: MainActivity,
    private val source: String,
    private val view: View,
    private val url: Uri
) : () -> Unit {
    override fun invoke() {
        activity.readCardToProceedSign(
            source,
            view,
            url
        )
    }
}
