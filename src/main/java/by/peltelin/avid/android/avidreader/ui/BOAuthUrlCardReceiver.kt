package by.peltelin.avid.android.avidreader.ui

import android.net.Uri
import android.view.View
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.AnyCardReceiver

/**
 * Получатель карты для обработки URL авторизации
 */
class BOAuthUrlCardReceiver(private val activity: MainActivity,
                            private val view: View, private val url: Uri) : AnyCardReceiver {

    //Карта принята
    override fun receiveCard(card: Card) {
        // A card that was already chosen is used directly. If no card was chosen, receiveNoCard
        // reads one from the available card instead.
        activity.terminalClient.processNewTaskUrl(view, url, card, null)
    }

    //Карта не принята
    override fun receiveNoCard() {
        //Считываем с доступной карты
        activity.readCardToProceed(
                "processBOAuthUrl",
                view,
                null,
                url
        )
    }

    //Отмена ввода
    override fun cancel() {
    }
}
