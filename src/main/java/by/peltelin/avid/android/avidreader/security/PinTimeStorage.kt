package by.peltelin.avid.android.avidreader.security

import android.os.Handler
import android.os.Looper
import android.util.Log
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType

/**
 * Holds entered PINs, one per card serial and PIN type, for the number of seconds given to
 * [setup]. The time counts down once a second on the main looper; each held PIN's receiver gets a
 * tick per second and is told when the PIN is lost.
 */
class PinTimeStorage {

    private class HeldPin(val pin: PIN, val cardSerial: String, val receiver: PinTimeEventReceiver, var seconds: Int)

    private val pins = mutableListOf<HeldPin>()
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = Runnable { tick() }

    /**
     * Hold time of a PIN added later; PINs already held keep theirs.
     */
    private var holdSeconds = 0

    fun setup(seconds: Int) {
        holdSeconds = seconds
    }

    /**
     * A PIN of the same type for the same card is replaced and its time starts again.
     */
    fun addPin(pin: PIN, cardSerial: String, receiver: PinTimeEventReceiver) {
        Log.d(TAG, "addPin: ${pin.pinType} for $holdSeconds s")
        synchronized(this) {
            pins.removeAll { it.cardSerial == cardSerial && it.pin.pinType == pin.pinType }
            pins.add(HeldPin(pin, cardSerial, receiver, holdSeconds))
        }
        receiver.tick(pin, cardSerial, holdSeconds)
        handler.removeCallbacks(ticker)
        handler.postDelayed(ticker, TICK_MS)
    }

    /**
     * The held PIN of this type for this card, or null.
     */
    @Synchronized
    fun getPin(cardSerial: String, pinType: PinType): PIN? =
        pins.firstOrNull { it.cardSerial == cardSerial && it.pin.pinType == pinType }?.pin

    /**
     * Drops every held PIN; each receiver is told its PIN is lost.
     */
    fun clear() {
        handler.removeCallbacks(ticker)
        val dropped = synchronized(this) { pins.toList().also { pins.clear() } }
        dropped.forEach { it.receiver.lost(it.pin, it.cardSerial) }
    }

    private fun tick() {
        val held: List<HeldPin>
        val lost: List<HeldPin>
        synchronized(this) {
            pins.forEach { it.seconds-- }
            lost = pins.filter { it.seconds <= 0 }
            pins.removeAll(lost)
            held = pins.toList()
        }
        lost.forEach { it.receiver.lost(it.pin, it.cardSerial) }
        held.forEach { it.receiver.tick(it.pin, it.cardSerial, it.seconds) }
        if (held.isNotEmpty()) handler.postDelayed(ticker, TICK_MS)
    }

    companion object {
        private const val TAG = "PinTimeStorage"
        private const val TICK_MS = 1000L
    }
}
