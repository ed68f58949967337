/*
 * Receives the whole Signature list in one call, or is cancelled.
 */
package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.id_card.Signature

interface SignatureReceiver : Cancellable {
    fun receiveSignatures(signatures: List<Signature>)
}
