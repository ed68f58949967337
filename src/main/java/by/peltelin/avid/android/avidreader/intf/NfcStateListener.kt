/*
 * Told when NFC is switched on (nfcOn) or off (nfcOff).
 */
package by.peltelin.avid.android.avidreader.intf

interface NfcStateListener {
    fun nfcOn()
    fun nfcOff()
}
