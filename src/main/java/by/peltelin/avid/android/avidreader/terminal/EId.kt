/*
 * Serializable data class of eight required String fields; decoding fails if any is missing.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class EId(val so: String, val so_sign_cert: String, val so_sign_cert_chain: String, val DG1: String, val DG2: String, val DG3: String, val DG4: String, val DG5: String)
