package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

/**
 * The raw result of the IMPORT_CARD operation: every file of the card, in Base64, by application.
 */
@Serializable
data class CardData(
    val kta: Kta,
    val mrtd: Mrtd
)
