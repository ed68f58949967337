package by.peltelin.avid.android.avidreader.id_card

/**
 * The card presented is not the one the command was made for: its serial differs.
 */
class IdCardWrongException(message: String = "Wrong ID card") : IdCardException(message)
