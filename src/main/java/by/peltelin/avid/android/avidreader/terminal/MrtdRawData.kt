package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * MRTD files in Base64; a file the card data does not hold is an empty string.
 */
@Serializable
data class MrtdRawData(
    val com: String,
    val sod: String,
    val DG1: String,
    val DG2: String,
    val DG3: String,
    val DG4: String,
    val DG11: String,
    val DG12: String,
    val DG13: String,
    val DG14: String,
    val DG15: String,
)
