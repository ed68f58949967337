/*
 * Holds a list of SignReq, an AuthTicketV2Session and a cert string, serializable with kotlinx.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class SignRespond(
    val reqs: List<SignReq>,
    val session: AuthTicketV2Session,
    val cert: String,
)
