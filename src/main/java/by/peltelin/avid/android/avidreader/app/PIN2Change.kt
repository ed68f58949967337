/*
 * A PIN that also carries the requested new value.
 */
package by.peltelin.avid.android.avidreader.app

class PIN2Change(pinType: PinType, pinValue: String, val newPinValue: String)
    : PIN(pinType, pinValue) {
    override fun close() {
    }
}
