/*
 * Wraps an Android Context with small helpers used across the app: resource strings, app version
 * lookup, toasts, keyboard hiding, receiver cleanup, asset reading and blocking HTTP downloads.
 * DailyTask, created through createDailyTask, records in private shared preferences the calendar
 * day a named task last ran. A caller checks isAlreadyDone before doing the work and calls touch
 * after it.
 */
package by.peltelin.avid.android.avidreader.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.OkHttpClient
import okhttp3.Request

open class BaseCtxUtils(val context: Context) {

    fun getString(resId: Int): String {
        return context.getString(resId)
    }

    fun getString(resId: Int, vararg formatArgs: Any): String {
        return context.getString(resId, *formatArgs)
    }

    /**
     * Returns the installed versionName, or "0.0" if the package manager cannot find this app's
     * own package.
     */
    fun readAppVersion(): String {
        val manager = context.packageManager
        return try {
            val info = manager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)

            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

            "0.0"
        }

    }

    /**
     * Formats the string resource app_res_id with the version as its single argument, such as a
     * title pattern with one placeholder.
     */
    fun readAppVersion(defaultTitle: String, app_res_id: Int): String {
        return try {
            context.getString(app_res_id, readAppVersion())
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

            defaultTitle
        }

    }

    /**
     * Uses the given context directly, so it must be called on a thread with a Looper, normally
     * the main thread; showToast does not have this limit.
     */
    fun toastShort(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns null so a caller can clear its field in one statement: receiver =
     * clearReceiver(receiver).
     */
    fun clearReceiver(receiver: BroadcastReceiver?): BroadcastReceiver? {
        if (receiver != null) {
            context.unregisterReceiver(receiver)
        }

        return null
    }

    /**
     * Posts to the main looper, so it can be called from any thread; options is passed as the
     * Toast duration.
     */
    fun showToast(message: String, options: Int) {
        val mHandler = Handler(context.mainLooper)

        mHandler.post { Toast.makeText(context.applicationContext, message, options).show() }
    }

    fun showToast(message: String) {
        val mHandler = Handler(context.mainLooper)

        mHandler.post { Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG).show() }
    }

    fun hideKeyboardFrom(view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * An inner class, so each instance keeps the outer context; all tasks share one preferences
     * file, keyed by task name.
     */
    inner class DailyTask(val name: String) {

        /**
         * True only when the stored day string equals today's; a task never touched reads the
         * empty default, which never matches.
         */
        fun isAlreadyDone(): Boolean {
            val sharedPreference = context.getSharedPreferences(DAILY_TASK, Context.MODE_PRIVATE)

            val d = sharedPreference.getString(name, "")
            val currentDate = getCurrentDateStr()

            return d == currentDate
        }

        /**
         * apply() writes to disk asynchronously but updates the in-memory preferences at once, so
         * isAlreadyDone sees the new day immediately.
         */
        fun touch() {
            val currentDate = getCurrentDateStr()

            val sharedPreference = context.getSharedPreferences(DAILY_TASK, Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()

            editor.putString(name, currentDate)
            editor.apply()
        }

        /**
         * Day precision in the device's default time zone, so a task becomes due again after local
         * midnight.
         */
        private fun getCurrentDateStr(): String {
            val sdf = SimpleDateFormat("dd.MM.yyyy")

            return sdf.format(Date())
        }
    }

    fun createDailyTask(name: String): DailyTask {
        return DailyTask(name)
    }

    @Throws(IOException::class)
    fun readStringFromAsset(fileName: String): String {
        // Reads the whole asset as UTF-8 text and closes the stream even when reading fails.
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }

    fun readBinaryFromAsset(fileName: String): ByteArray {
        context.assets.open(fileName).use {
            val b = it.readBytes()

            Log.d(TAG, "readBinaryFromAsset($fileName): ${b.size}");

            return b
        }
    }

    @Throws(IOException::class)
    fun downloadBinaryFile(url: String): ByteArray {
        Log.d(TAG, "downloadBinaryFile($url)");

        // A new client on each call, so no connection pool is shared between downloads.
        val client = OkHttpClient();
        val request = Request.Builder()
                .url(url)
                .build()

        // execute() blocks until the whole body is read, so this must run off the main thread; an
        // error status throws IOException, a null body throws through the !!.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()}: $url")
            response.body()!!.byteStream().use { inputStream ->
                val input = BufferedInputStream(inputStream)

                val output = ByteArrayOutputStream()

                val data = ByteArray(1024);
                var count = 0
                // read returns -1 at end of stream, which ends the loop, and each chunk of up to
                // 1024 bytes is appended; for example, a 2500-byte body takes reads of 1024, 1024
                // and 452, then -1.
                do {
                    count = input.read(data)
                    if (count > 0) {
                        output.write(data, 0, count)
                    }
                } while (count >= 0)

                Log.d(TAG, "downloadBinaryFile($url): ${output.size()}");

                // Returning inside use closes the body stream and the response before the bytes
                // reach the caller.
                return output.toByteArray()
            }
        }
    }

    companion object {
        private const val TAG = "BaseCtxUtils";
        private const val DAILY_TASK = "BaseCtxUtils:DailyTask"
    }

}
