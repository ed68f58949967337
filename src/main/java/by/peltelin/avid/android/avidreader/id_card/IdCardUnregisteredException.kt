/*
 * IdCardException subtype with only a message, catchable on its own.
 */
package by.peltelin.avid.android.avidreader.id_card

class IdCardUnregisteredException(message: String) : IdCardException(message)
