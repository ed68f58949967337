/*
 * Responds to system locale-change broadcasts by asking Play's split install service to download
 * the language resources for the device's current language. Each broadcast creates its own manager
 * and request.
 */
package by.peltelin.avid.android.avidreader.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest

import java.util.Locale

class LocaleChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A null action throws here, and any other action matches no branch and is ignored.
        when (intent.action!!) {
            Intent.ACTION_LOCALE_CHANGED -> {
                val splitInstallManager = SplitInstallManagerFactory.create(context)
                val config = context.resources.configuration
                val loc = config.locale
                // Only the language code is kept, so a locale such as pt-BR requests the pt split.
                val lang = loc.language

                Log.d("LocaleChangedReceiver","langReceiver.lang=${lang}");

                // Request the language split for the newly selected locale
                val request =
                    SplitInstallRequest.newBuilder()
                        .addLanguage(Locale.forLanguageTag(lang))
                        .build()


                splitInstallManager.startInstall(request)
            }
        }
    }
}
