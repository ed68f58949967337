package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.app.PIN

/**
 * secondPin is null when the dialog asked for one PIN only.
 */
interface PinsReceiver : Cancellable {
    fun receivePINs(pin: PIN, secondPin: PIN?)
}
