package by.peltelin.avid.android.avidreader.util

import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.graphics.Typeface

object StrUtils {
    private const val MASK_KEEP = 3

    /**
     * Masks all but the first and last 3 characters, e.g. "3010190A001PB0" gives
     * "301********PB0". Shorter strings stay as they are; null gives "".
     */
    fun maskBodyStr(s: String?): String {
        if (s == null) return ""
        if (s.length <= 2 * MASK_KEEP) return s
        return s.take(MASK_KEEP) + "*".repeat(s.length - 2 * MASK_KEEP) + s.takeLast(MASK_KEEP)
    }

    /**
     * The n-th word (from 1) of a space separated string, or "" when there is none.
     */
    fun getWord(s: String, n: Int): String =
        s.split(' ', '\t', '\n').filter { it.isNotEmpty() }.getOrNull(n - 1) ?: ""

    /**
     * A link such as boauth2://auth?session=...&api=...: its host and its query parameters.
     */
    class ParsedUrl(private val uri: Uri) {
        val host: String get() = uri.host ?: ""

        /**
         * The decoded value of the parameter, or "" when the link has none.
         */
        fun findParam(name: String): String = uri.getQueryParameter(name) ?: ""
    }

    fun Uri.parseUrl(): ParsedUrl = ParsedUrl(this)
}

/**
 * Appends text in the given colour, bold if asked.
 */
fun SpannableStringBuilder.appendSpan(text: CharSequence, color: Int, bold: Boolean = false): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (bold) setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}
