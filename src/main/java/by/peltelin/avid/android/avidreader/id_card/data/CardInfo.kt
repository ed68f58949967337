package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

/**
 * What the parser makes of the card's files: the holder's names, identification number, photo,
 * document number and expiry (passport) and date of birth (yyyyMMdd). No field has a default, so
 * input lacking any key fails to decode.
 */
@Serializable
data class CardInfo(
    val name: Name,
    val identificationNumber: String,
    val picture: Picture,
    val passport: Passport,
    val birthdate: String
)
