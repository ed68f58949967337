/*
 * Pairs a terminal identifier with its API key for kotlinx serialization.
 */
package by.peltelin.avid.android.avidreader.db

import kotlinx.serialization.Serializable

@Serializable
data class ApiKey(
    val terminal : String,
    val apiKey : String
)
