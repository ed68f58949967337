/*
 * Receives one entered PIN; PinsReceiver is the variant taking two.
 */
package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.app.PIN

interface PinReceiver : Cancellable {
    fun receivePIN(pin: PIN)
}
