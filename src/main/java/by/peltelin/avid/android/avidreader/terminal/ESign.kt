/*
 * Serializable data class carrying a single required String field, cert01.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class ESign(val cert01: String)
