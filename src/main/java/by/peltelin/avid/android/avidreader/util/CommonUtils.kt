/*
 * Converts between hex or Base64 strings and byte arrays, and adds Android helpers for the current
 * locale language and for reading Parcelable extras on any SDK level. The named functions under
 * separate JVM names only delegate to the matching extensions. The Parcelable helpers are inline
 * with reified types, so that on Android 13 and above they can pass the class to the typed
 * getters.
 */
package by.peltelin.avid.android.avidreader.util

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import androidx.core.os.ConfigurationCompat

@Suppress("DEPRECATION")
object CommonUtils {
    @Suppress("UseCheckOrError")
    fun String.decodeHex(): ByteArray {
        // An odd length would leave a one-character last chunk that still parses as a single
        // nibble, so the string is rejected before decoding.
        if (length % 2 != 0) {
            throw IllegalStateException("Must have an even length")
        }
        // Each two-character pair is parsed in base 16 and narrowed to a signed byte, so "0aff"
        // gives [10, -1]. A pair that isn't hex throws NumberFormatException.
        return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    fun String.fromHex(): ByteArray {
        if (length % 2 != 0) {
            throw IllegalStateException("Must have an even length")
        }
        return this.chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    fun String.fromBase64(): ByteArray {
        return Base64.decode(this, Base64.DEFAULT)
    }

    @Suppress("unused")
    fun String.fromHexU(): UByteArray {
        if (length % 2 != 0) {
            throw IllegalStateException("Must have an even length")
        }
        // Unsigned variant: "ff" stays 255 instead of wrapping to -1.
        return this.chunked(2)
            .map { it.toUInt(16).toUByte() }
            .toUByteArray()
    }

    fun ByteArray.toBase64(): String {
        // NO_WRAP keeps the result on one line, without the line breaks that DEFAULT inserts.
        return Base64.encodeToString(this, Base64.NO_WRAP)
    }

    /**
     * Each byte becomes two lowercase digits with a leading zero, and a negative byte prints
     * unsigned, so [10, -1] gives "0aff".
     */
    fun ByteArray.toHex() = joinToString(separator = "") {
        eachByte ->
        "%02x".format(eachByte)
    }

    // Plain forms of the extensions above, for callers that pass the value as an argument.
    @JvmName("fromHexOf")
    fun fromHex(hex: String): ByteArray = hex.fromHex()

    @JvmName("fromBase64Of")
    fun fromBase64(base64: String): ByteArray = base64.fromBase64()

    @JvmName("fromHexUOf")
    fun fromHexU(hex: String): UByteArray = hex.fromHexU()

    @JvmName("toBase64Of")
    fun toBase64(bytes: ByteArray): String = bytes.toBase64()

    @JvmName("toHexOf")
    fun toHex(bytes: ByteArray): String = bytes.toHex()

    fun getCurrentLocaleLanguage(context: Context): String {
        val currentLocaleList = ConfigurationCompat.getLocales(context.resources.configuration)
        // Takes the first, highest-priority locale. A missing one gives an empty string.
        val currentLocale = currentLocaleList.get(0)
        return currentLocale?.language ?: ""
    }

    /**
     * On TIRAMISU and above the typed getter checks the class. Older versions use the deprecated
     * untyped getter and rely on the cast to T.
     */
    inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelableExtra(key)
    }

    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key)
    }

    inline fun <reified T : Parcelable> Bundle.parcelableArrayList(key: String): ArrayList<T>? = when {
        // Same split as above, returning the whole list or null when the key is absent.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> @Suppress("UNCHECKED_CAST") getParcelableArrayList(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelableArrayList<T>(key)
    }

    inline fun <reified T :Parcelable> Intent.parcelableArrayList(key: String): ArrayList<T>? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableArrayListExtra(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelableArrayListExtra<T>(key)
    }

}
