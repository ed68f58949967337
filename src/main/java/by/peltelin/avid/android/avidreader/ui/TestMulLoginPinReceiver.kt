/*
 * Two-PIN receiver that only logs. The first PIN and any cancellation go to the info log under the
 * MainActivity tag, and secondPin is ignored.
 */
package by.peltelin.avid.android.avidreader.ui

import android.util.Log
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.intf.PinsReceiver

class TestMulLoginPinReceiver() : PinsReceiver {

    override fun receivePINs(pin: PIN, secondPin: PIN?) {
        Log.i("MainActivity","testMulLoginDialog: Received $pin")
    }

    override fun cancel() {
        Log.i("MainActivity","testMulLoginDialog: Cancel Received")
    }

}
