package by.peltelin.avid.android.avidreader.id_card

/**
 * ID-card base exception
 */
open class IdCardException(message: String) : Exception(message)
