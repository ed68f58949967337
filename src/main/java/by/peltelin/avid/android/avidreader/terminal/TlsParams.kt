package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Configuration of tls.Tls.newTLSClient. Fields left null are not encoded.
 */
@Serializable
data class TlsParams(
    val pki: Pki,
    val config: Config? = null,
    val proxy: String? = null,
)
