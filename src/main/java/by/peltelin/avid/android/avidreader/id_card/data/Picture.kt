package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

/**
 * data is the holder's photo as a JPEG 2000 image in Base64, or null when the card carries none.
 */
@Serializable
data class Picture(
    val data: String?
)
