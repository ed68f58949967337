/*
 * Wraps a list of ciphersuite names, held as strings, so that kotlinx.serialization can encode and
 * decode it.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class Config(val ciphersuites: List<String>)
