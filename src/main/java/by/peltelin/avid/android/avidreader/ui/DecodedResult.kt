/*
 * Follows the URL read from a scanned QR code on the IO dispatcher and expects a temporary
 * redirect. The redirect's Location header goes to processBOAuthUrl together with the card
 * holder's current card. Any failure ends as an error message instead of a thrown exception.
 */
package by.peltelin.avid.android.avidreader.ui

import android.net.Uri
import by.peltelin.avid.android.avidreader.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Отработка реакции на считанный QR-код: запрос по URL и обработка адреса перенаправления
 */
suspend fun MainActivity.decodedResultCoroutine(url: String) {
    withContext(Dispatchers.IO) {
        try {
            val con = URL(url).openConnection() as HttpURLConnection
            // The 3000 ms timeout applies only to connecting, not to reading the response.
            con.connectTimeout = 3000
            // A status other than 302 throws IllegalStateException, which lands in the
            // unknown-barcode branch below.
            check(con.responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
            processBOAuthUrl(
                getCurrentView(),
                Uri.parse(con.getHeaderField("Location")),
                appDialogManager.toolApp.cardHolder.currentCard
            )
        } catch (t: Throwable) {
            // A malformed URL is also an IOException, so it gets the network message with the URL
            // rather than the unknown-barcode one.
            if (t is IOException)
                appDialogManager.showMessage(getCurrentView(), getString(R.string.err_network_url, url), isError = true)
            else
                appDialogManager.showMessage(getCurrentView(), R.string.error_unknown_barcode, isError = true)
        }
    }
}
