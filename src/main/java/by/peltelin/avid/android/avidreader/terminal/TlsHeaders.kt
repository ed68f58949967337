/*
 * JSON object wrapping headers; a map keeps one value per name.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class TlsHeaders(val headers: Map<String, String>)
