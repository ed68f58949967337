/*
 * Holds account and Firebase identifiers and builds the OkHttp client kept in httpPusher. Nothing
 * is ready at construction: setup must run first, because it fills the context and ids and
 * initializes the lateinit cookie jar and logger, and reading those before then throws.
 */
package by.peltelin.avid.android.avidreader.push

import android.content.Context
import android.util.Log

import by.peltelin.avid.android.avidreader.BuildConfig

import java.net.CookieManager

import okhttp3.CookieJar
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class AccUtil(pusherManager: PusherManager) {

    private var context: Context? = null

    var accountId: String = ""
        private set

    var firebaseId: String = ""

    private lateinit var cookieJar: CookieJar
    private lateinit var logging: HttpLoggingInterceptor
    private var httpPusher: OkHttpClient? = null

    var token : String = ""

    fun setup(context: Context, accountId: String, firebaseId: String) {
        this.context = context
        this.accountId = accountId
        this.firebaseId = firebaseId

        logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
        }
        // Each setup call makes a fresh in-memory CookieManager, so calling setup again discards
        // earlier cookies.
        cookieJar = JavaNetCookieJar(CookieManager())
        val builder = OkHttpBuilder(context, TAG)
        builder.cookieJar(cookieJar)
        // Header logging is attached only in debug builds; release clients never log traffic.
        if (BuildConfig.DEBUG) {
            builder.logger(logging)
        }
        builder.securityLevel(HttpsSecurityLevel.MIN)
        httpPusher = builder.build()

        if (BuildConfig.DEBUG) {
            Log.d(TAG, "setup done")
        }
    }

    companion object {
        private const val TAG = "AccUtil"
        private const val CLOUD_EDS_TEST_URL = "http://cloud-eds.example:8182"
    }
}
