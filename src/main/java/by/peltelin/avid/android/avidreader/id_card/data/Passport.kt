package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

/**
 * The document's number and its expiry date (yyyyMMdd).
 */
@Serializable
data class Passport(
    val serialNumber: String,
    val expDate: String
)
