/*
 * Turns an ISO alpha-3 country code into a country name, with localized messages for no
 * citizenship and for unknown codes.
 */
package by.peltelin.avid.android.avidreader.util

import android.content.Context
import android.util.Log
import by.peltelin.avid.android.avidreader.R
import com.neovisionaries.i18n.CountryCode

object CountryUtils {
    const val TAG = "CountryUtils"

    fun getCountryNameBy3Code(context: Context, code3: String): String {
        Log.d(TAG, "getCountryNameBy3Code: code3=$code3")
        // Blank input and "XXX" both mean no citizenship. Any other code that the library can't
        // resolve gets the separate unknown message.
        if (code3.isBlank() || code3 == "XXX") return context.getString(R.string.no_citizenship)
        val countryCode = CountryCode.getByAlpha3Code(code3)
        return countryCode?.getName() ?: context.getString(R.string.no_citizenship_unknown)
    }
}
