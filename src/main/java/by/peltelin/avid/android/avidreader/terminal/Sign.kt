/*
 * Serializable payload grouping SignReq entries with an optional certificate string that defaults
 * to null.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class Sign(
    val reqs: List<SignReq>,
    val cert: String? = null,
)
