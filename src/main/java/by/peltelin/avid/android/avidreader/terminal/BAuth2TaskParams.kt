package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Authentication task of the terminal; eventID, app, appAcr, op, opAcr and redirectURL may be
 * absent.
 */
@Serializable
data class BAuth2TaskParams(
    val protocol: String,
    val factor: String,
    val scopes: List<String>,
    val eventID: String? = null,
    val app: String? = null,
    val appAcr: String? = null,
    val op: String? = null,
    val opAcr: String? = null,
    val redirectURL: String? = null,
    val ts: Long,
    val notificationURL: String,
    val sessionId: String,
    val nonce: String,
)
