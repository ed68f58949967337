package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * PEM strings: root certificates, intermediate certificates and CRLs.
 */
@Serializable
data class Pki(
    val rootCAs: List<String>,
    val subCAs: List<String>?,
    val crls: List<String>,
)
