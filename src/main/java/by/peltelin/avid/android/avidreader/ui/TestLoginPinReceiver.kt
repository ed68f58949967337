/*
 * PIN receiver that only logs. Each received PIN and each cancellation are written to the info log
 * under the MainActivity tag.
 */
package by.peltelin.avid.android.avidreader.ui

import android.util.Log
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.intf.PinReceiver

class TestLoginPinReceiver() : PinReceiver {

    override fun receivePIN(pin: PIN) {
        Log.i("MainActivity","testLoginPinDialogNew: Received $pin")
    }

    override fun cancel() {
        Log.i("MainActivity","testLoginPinDialogNew: Cancel Received")
    }

}
