/*
 * Cancellable callback taking a nullable Card, an authPin PIN and a PIN2Change; implementers must
 * handle a null card.
 */
package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PIN2Change
import by.peltelin.avid.android.avidreader.db.Card

interface PinChangeReceiver : Cancellable {
    fun receiveChangePIN(card: Card?, authPin: PIN, pin2Change: PIN2Change)
}
