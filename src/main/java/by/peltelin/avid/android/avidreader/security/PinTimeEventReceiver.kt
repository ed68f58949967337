package by.peltelin.avid.android.avidreader.security

import by.peltelin.avid.android.avidreader.app.PIN

/**
 * Told by [PinTimeStorage] how long a held PIN stays, and when it is gone.
 */
interface PinTimeEventReceiver {
    /**
     * Once a second while the PIN is held; seconds is the time left.
     */
    fun tick(pin: PIN, cardSerial: String, seconds: Int)

    /**
     * The PIN is no longer held: its time ran out or the storage was cleared.
     */
    fun lost(pin: PIN, cardSerial: String)
}
