/*
 * Serialized as one JSON object with a single key, so.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class IdcardStatement(val so: String)
