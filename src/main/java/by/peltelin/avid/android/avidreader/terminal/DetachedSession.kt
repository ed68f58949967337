package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Reply to detach: the front end the session talks to, and the terminal certificate chain
 * (Base64 DER, terminal certificate first).
 */
@Serializable
data class DetachedSession(
    val frontend_url: String,
    val frontend_session_id: String,
    val cert_chain: List<String>,
)
