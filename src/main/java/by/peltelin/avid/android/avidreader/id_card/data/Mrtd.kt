package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

/**
 * The card's MRTD (passport) application files, each in Base64. Field names are the serialized
 * keys; no field has a default, so input lacking any key fails to decode.
 */
@Serializable
data class Mrtd(
    val cfg: String,
    val so: String,
    val DG1: String,
    val DG2: String,
    val DG11: String,
    val DG12: String,
    val DG14: String,
    val DG15: String,
)
