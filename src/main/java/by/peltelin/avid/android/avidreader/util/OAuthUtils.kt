package by.peltelin.avid.android.avidreader.util

import android.content.Context
import android.util.Log
import by.peltelin.avid.android.avidreader.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object OAuthUtils {
    private const val TAG = "OAuthUtils"
    private const val TIMEOUT_MS = 5000

    /**
     * True when the server of the URL answers HTTP at all, whatever the status; false when it
     * can't be reached.
     */
    fun testServerAvailable(url: URL): Boolean {
        return try {
            val con = URL(url.protocol, url.host, url.port, "/").openConnection() as HttpURLConnection
            con.connectTimeout = TIMEOUT_MS
            con.readTimeout = TIMEOUT_MS
            con.requestMethod = "HEAD"
            try {
                con.responseCode
                true
            } finally {
                con.disconnect()
            }
        } catch (e: IOException) {
            Log.w(TAG, "testServerAvailable: $url", e)
            false
        }
    }

    /**
     * One line per scope the terminal asks for; a scope with no name of its own is shown as it
     * comes.
     */
    fun generateScopesMessage(context: Context, scopes: List<String>): String =
        scopes.joinToString("\n") { scope ->
            when (scope) {
                "name" -> context.getString(R.string.scope_name)
                "sex" -> context.getString(R.string.scope_sex)
                "birthday" -> context.getString(R.string.scope_birthday)
                "lich" -> context.getString(R.string.scope_lich)
                "citizenship" -> context.getString(R.string.scope_citizenship)
                "passport" -> context.getString(R.string.scope_passport)
                "cert" -> context.getString(R.string.scope_cert)
                else -> scope
            }
        }

    /**
     * One line per document to sign.
     */
    fun generateSignDescrMessage(signDescriptions: List<String>): String = signDescriptions.joinToString("\n")
}
