package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * Card data sent with the authentication response; id is the card's CFG file.
 */
@Serializable
data class IdCardContent(val id: String, val esign: ESign, val eid: EId, val mrtd: MrtdRawData)
