/*
 * Card receiver that only logs. Each received card and each cancellation are written to the info
 * log under the MainActivity tag.
 */
package by.peltelin.avid.android.avidreader.ui

import android.util.Log
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.CardReceiver

class TestSelectCardReceiver() : CardReceiver {

    override fun receiveCard(card: Card) {
        Log.i("MainActivity","testSelectCardDialog: received $card")
    }

    override fun cancel() {
        Log.i("MainActivity","testSelectCardDialog: cancel received")
    }

}
