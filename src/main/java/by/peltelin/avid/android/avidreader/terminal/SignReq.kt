/*
 * Serializable single request entry; every field is a nullable string that defaults to null when
 * absent from the input.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class SignReq(
    val descr: String? = null,
    val hash: String? = null,
    val tbs_hash: String? = null,
    val sign: String? = null,
)
