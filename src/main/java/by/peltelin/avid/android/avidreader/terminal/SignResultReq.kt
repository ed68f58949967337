/*
 * Serializable request carrying a signature result; tbs_hash and sign are required.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Null defaults let hash and descr be absent when decoding.
 */
@Serializable
data class SignResultReq(val tbs_hash: String, val hash: String? = null, val descr: String? = null, val sign: String)
