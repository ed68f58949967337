package by.peltelin.avid.android.avidreader.intf

import android.view.View
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card

interface UiController {
    fun startAddingCard(source: String, view: View?, savedPIN: PIN?, requireCan: Boolean = false)

    fun selectCard(view: View, taskTitle: String, card: Card?, anyCardReceiver: AnyCardReceiver)

    /**
     * card is null when the code is scanned for another card than a saved one.
     */
    fun scanQrCode(view: View, card: Card?)

    fun showAnyCardMenu(view: View)

    suspend fun clearAllCards()
}
