/*
 * Protocol-level card error carrying the InOperation that was running.
 */
package by.peltelin.avid.android.avidreader.id_card

class IdCardProtocolException(message: String, val inOperation: InOperation) : IdCardException(message)
