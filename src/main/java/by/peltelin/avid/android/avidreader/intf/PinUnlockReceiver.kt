/*
 * Cancellable callback taking a nullable Card together with an authPin and a newPin.
 */
package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card

interface PinUnlockReceiver : Cancellable {
    fun receiveUnlockPIN(card: Card?, authPin: PIN, newPin: PIN)
}
