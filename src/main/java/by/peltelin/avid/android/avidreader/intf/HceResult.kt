/*
 * Immutable value pairing a success flag with a message text.
 */
package by.peltelin.avid.android.avidreader.intf

data class HceResult(val success: Boolean, val message: String)
