/*
 * Exception keeping a numeric code and appending it to its message, e.g. "Failed (404)".
 */
package by.peltelin.avid.android.avidreader.terminal

class HttpException(val code: Int, message: String) : TerminalException("$message ($code)")
