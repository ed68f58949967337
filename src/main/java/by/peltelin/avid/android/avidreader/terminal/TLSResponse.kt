package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Result of tls.Client.execute: the HTTP status and the body in Base64.
 */
@Serializable
data class TLSResponse(val statusCode: Int, val body: String? = null)
