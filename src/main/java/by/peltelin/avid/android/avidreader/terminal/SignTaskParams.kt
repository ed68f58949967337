package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Sign task of the terminal; eventID, appAcr, opAcr and redirectURL may be absent.
 */
@Serializable
data class SignTaskParams(
    val factor: String,
    val protocol: String,
    val scopes: List<String>,
    val eventID: String? = null,
    val app: String,
    val appAcr: String? = null,
    val op: String,
    val opAcr: String? = null,
    val sign: Sign,
    val redirectURL: String? = null,
    val notificationURL: String,
    val sessionId: String,
    val nonce: String,
)
