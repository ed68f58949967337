/*
 * Dumps the device logcat into a gzip file in the app cache and offers it through an email share
 * chooser. sendLogEmail runs the two steps in order. collectToFile writes the file and returns its
 * path, or returns null after reporting the error. sendFile then wraps the file in a FileProvider
 * URI, grants access to each activity that resolves the chooser, and starts it.
 */
package by.peltelin.avid.android.avidreader.util

import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.FileProvider
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.zip.GZIPOutputStream

class LogUtils(val appAssistant: AppAssistant) {
    companion object {
        private const val TAG = "LogUtils"
        /**
         * -d dumps the current buffer and exits instead of following it, so the read loop in
         * collectToFile reaches end of stream.
         */
        private const val LOGCAT_CMD = "logcat -d -v threadtime"
        const val SERVICE_EMAIL = "logs@vendor.example"
    }

    fun sendLogEmail(): Boolean {
        val logFN = collectToFile()
        Log.i(TAG, "Collected: $logFN")

        // A null path means collection failed and the error was already reported, so nothing is
        // sent.
        if (logFN == null) {
            return false
        }

        val f = File(logFN)
        f.deleteOnExit()
        return sendFile(f)
    }

    private fun collectToFile(): String? {
        val outputDir = appAssistant.context.cacheDir
        // createTempFile inserts a unique part between the timestamped prefix and the .gz suffix,
        // so repeated calls don't overwrite each other.
        val outputFile = File.createTempFile("logcat_" + DateUtil.currentDateTime4Log() + "_", ".gz", outputDir)
        // use closes the gzip stream, which writes its trailer, on both the success and the
        // failure path.
        GZIPOutputStream(FileOutputStream(outputFile)).use { w ->
            try {
                val process = Runtime.getRuntime().exec(LOGCAT_CMD)
                InputStreamReader(process.inputStream)
                    .use { r ->
                        val buffer = CharArray(10000)
                        var n: Int
                        // Reads up to 10000 chars at a time. Only the n chars actually read are
                        // re-encoded as UTF-8 and compressed.
                        while (r.read(buffer, 0, buffer.size).also { n = it } != -1) {
                            val bytes = String(buffer, 0, n).toByteArray(Charsets.UTF_8)
                            w.write(bytes, 0, bytes.size)
                        }
                    }
                return outputFile.absolutePath
            } catch (e: Exception) {
                appAssistant.reportError(e)
                Log.e(TAG, "Error", e)
            }
            return null
        }
    }

    private fun sendFile(file: File): Boolean {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(SERVICE_EMAIL))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log: " + appAssistant.readAppVersion("AvIDCardTool",
                R.string.app_name_f
            ))
        emailIntent.putExtra(Intent.EXTRA_TEXT, appAssistant.getString(R.string.log_attached_msg))
        // The authority is the package name plus ".provider", which getUriForFile resolves against
        // the app's declared FileProvider.
        val uri = FileProvider.getUriForFile(appAssistant.context,
            appAssistant.context.applicationContext.packageName + ".provider", file)
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // The message/rfc822 type limits the targets to apps that handle email.
        emailIntent.type = "message/rfc822"
        val chooser = Intent.createChooser(
            emailIntent,
            appAssistant.activity.getString(R.string.logutils_select_msg)
        )
        Log.i(TAG, "queryIntentActivities")
        val resInfoList = appAssistant.activity.packageManager
                .queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
        // Each resolved package gets read and write access to the file URI before the chooser
        // starts.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            Log.i(TAG, "grantUriPermission for $packageName")
            appAssistant.activity.grantUriPermission(
                packageName,
                uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        appAssistant.activity.startActivity(chooser)
        // true only means the chooser was started, not that any message was sent.
        return true
    }
}
