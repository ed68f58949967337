/*
 * Parses yyyyMMdd strings and re-formats them in long or short display forms, and builds timestamp
 * strings for display and log file names. Each call creates its own SimpleDateFormat with the
 * default locale.
 */
package by.peltelin.avid.android.avidreader.util

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {
    fun localizeDateLongStr(dateStr: String): String {
        val date = instStringDate(dateStr)
        // Input that can't be parsed, such as "abc", is returned unchanged.
        return date?.let {
            formatDefaultDate(it, "dd MMMM yyyy")
        } ?: dateStr
    }

    fun localizeDateShortStr(dateStr: String): String {
        val date = instStringDate(dateStr)
        return date?.let {
            // The short form gives day, month number and year, separated by spaces.
            formatDefaultDate(it, "dd MM yyyy")
        } ?: dateStr
    }

    fun formatDefaultDate(myDate: Date, format: String): String {
        val dateFormat = SimpleDateFormat(format)
        return dateFormat.format(myDate)
    }

    /**
     * Expects yyyyMMdd. Unreadable input gives null. Lenient parsing rolls out-of-range fields
     * over, so month 13 becomes January of the next year.
     */
    fun instStringDate(dateStr: String): Date? {
        val format = SimpleDateFormat("yyyyMMdd")
        return format.parse(dateStr, ParsePosition(0))
    }

    fun currentDateTime(): String {
        val format = SimpleDateFormat("HH:mm:ss dd.MM.yyyy")
        return format.format(Date())
    }

    fun currentDateTime4Log(): String {
        // Only digits and a dash appear in the result, so it fits in a file name. LogUtils builds
        // its temp log names from it.
        val format = SimpleDateFormat("yyyyMMdd-HHmmss")
        return format.format(Date())
    }
}
