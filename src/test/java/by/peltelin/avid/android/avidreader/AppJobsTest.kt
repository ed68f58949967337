/*
 * Drives the app through AppHost as the host and the user would, and checks what follows on
 * screen, in shared preferences, in the key store, in AvApp's state and in the log. Pushes go
 * through host.step, which hands them to the messaging service and then settles. Many jobs first
 * close the changelog that a first start shows over the home screen, since it would otherwise take
 * the clicks.
 */
package by.peltelin.avid.android.avidreader

import android.content.Context
import by.peltelin.avid.android.avidreader.app.AvApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * JUnit builds a new test instance per method, so each test launches the app afresh with its
     * statics and key store reset.
     */
    private val host = AppHost()

    /** The changelog of the first start comes up a little after the home screen. */
    private fun closeChangelog() {
        // The changelog comes a little after the start, so the test waits for its text before
        // pressing its positive button.
        host.waitFor("the changelog") { "Что нового в версии 0.6.9" in host.screen() }
        host.click("android:button1")
    }

    /**
     * These preferences hold the confirmed message ids as a string set under "confirmed" and the
     * messaging token under "token".
     */
    private fun pusherPrefs() = host.app.getSharedPreferences("PusherManager", Context.MODE_PRIVATE)

    @Test
    fun notificationPushShowsNotification() {
        // The notification form splits title and body at '|', and screen() joins them as title,
        // colon, text, which gives the string asserted below.
        host.step("push notification Банк|Вход выполнен")
        val screen = host.screen()
        assertTrue(screen, "notification: Банк: Вход выполнен" in screen)
    }

    @Test
    fun authPushIsConfirmedAndAsksForPin1() {
        // Each key=value word becomes an intent extra; the message id m1 must then be the only
        // member of the confirmed set.
        host.step("push data type=auth messageId=m1 label=Банк key_id=k1")
        host.waitFor("the auth PIN dialog") { "Запрос авторизации" in host.screen() }
        assertTrue(host.screen(), "Банк" in host.screen())
        assertEquals(setOf("m1"), pusherPrefs().getStringSet("confirmed", null))
    }

    @Test
    fun signPushesAskForPins() {
        host.step("push data type=sign messageId=m2 label=Договор certId=c1")
        host.waitFor("the sign PIN dialog") { "Запрос ЭЦП" in host.screen() && "Договор" in host.screen() }
        // button2 is the negative button; it closes the first request before the second push
        // comes.
        host.click("android:button2")
        // The older form names no type: a sign request with its id.
        host.step("push data messageId=m3 requestId=7 requestType=pdf certId=c2")
        // The older form has no label, so its dialog is told apart by the message id m3.
        host.waitFor("the sign PIN dialog again") { "Запрос ЭЦП" in host.screen() && "m3" in host.screen() }
    }

    @Test
    fun pushWithoutMessageIdIsRefused() {
        // With no messageId the push is turned away: a toast names the missing field, no request
        // dialog opens and nothing is recorded as confirmed.
        host.step("push data type=auth label=Банк key_id=k1")
        host.waitFor("the error toast") { "messageId not specified" in host.screen() }
        assertFalse(host.screen(), "Запрос" in host.screen())
        assertEquals(null, pusherPrefs().getStringSet("confirmed", null))
    }

    @Test
    fun newTokenIsRegistered() {
        host.step("push token token-2")
        assertEquals("token-2", pusherPrefs().getString("token", null))
    }

    @Test
    fun changelogShownOnceAVersion() {
        closeChangelog()
        // A second launch in the same test: AppHost resets only the database instance and one
        // static, not preferences, so the record that this version's changelog was shown carries
        // over.
        val again = AppHost()
        // A quiet period longer than the changelog's delay makes its absence more than a check
        // made too early.
        again.settle(quietMs = 2000)
        assertFalse(again.screen(), "Что нового" in again.screen())
    }

    @Test
    fun updateCheckedOnceADayOffersNothingWithoutStore() {
        val daily = host.app.getSharedPreferences("BaseCtxUtils:DailyTask", Context.MODE_PRIVATE)
        // The daily task leaves a record under the key AppUpdateUtils; once it exists the check
        // has run, and no update offer may be on screen.
        host.waitFor("the daily update check") { daily.getString("AppUpdateUtils", null) != null }
        assertFalse(host.screen(), "Доступна новая версия" in host.screen())
    }

    private fun addCard() {
        closeChangelog()
        host.addCard()
        // Closes the dialog that reports the added card, so that later clicks reach the home
        // screen.
        host.click("android:button1")
    }

    /** With biometrics set up, the user keeps PIN1 under them in the settings. */
    private fun storePin1() {
        addCard()
        // Without an enrolled biometric the PIN1 setting is refused, as
        // biometricPinSaveNeedsBiometricsAndCard shows.
        host.step("biometric enrol")
        host.click("action_settings")
        host.click("savePin1Enabled")
        host.type("editPassword", "246810")
        host.click("android:button1")
        // The biometric prompt opened for saving is answered as recognised, which lets the app
        // keep PIN1.
        host.step("biometric ok")
    }

    @Test
    fun pin1StoredUnderBiometricsAndRemoved() {
        storePin1()
        assertTrue(AvApp.instance.getPin1().isNotEmpty())
        host.click("savePin1Disabled")
        assertTrue(AvApp.instance.getPin1().isEmpty())
        // Disabling must also delete the alias PIN_KEYPIN1 from the AndroidKeyStore provider that
        // AppHost installs empty at each start.
        assertFalse(java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias("PIN_KEYPIN1"))
    }

    @Test
    fun storedPin1AnswersAuthDialog() {
        storePin1()
        host.step("push data type=auth messageId=m1 label=Банк key_id=k1")
        host.waitFor("the auth PIN dialog") { "Запрос авторизации" in host.screen() }
        host.click("android:button1")
        host.step("biometric ok")
        // The stored PIN1 reaches the auth handling, seen in MainActivity's log, and the dialog
        // closes without the user typing a PIN.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg == "processAuthBroadcast: PIN received" })
        assertFalse(host.screen(), "Запрос авторизации" in host.screen())
        // Its key gone (e.g. a new biometric enrolled), the stored PIN1 can't be read: the user is told.
        java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry("PIN_KEYPIN1")
        host.step("push data type=auth messageId=m2 label=Банк key_id=k1")
        host.waitFor("the auth PIN dialog") { "Запрос авторизации" in host.screen() }
        host.click("android:button1")
        host.step("biometric ok")
        // With the key deleted the stored PIN1 can't be decrypted, and the failure message reaches
        // the screen.
        assertTrue(host.screen(), "Decryption failed!" in host.screen())
    }

    @Test
    fun progressHiddenRightAfterItIsShownIsGone() {
        closeChangelog()
        host.activity.appDialogManager.showProgressDialog(host.activity,
            by.peltelin.avid.android.avidreader.intf.ProgressViewer.ProgressParameters("Карта", "Ждите"))
        // The hide follows the show with no settling between; after settling, the dialog's text
        // must not be on screen.
        host.activity.appDialogManager.hideProgressDialog()
        host.settle()
        assertFalse(host.screen(), "Ждите" in host.screen())
    }

    @Test
    fun intentExtraClearsActiveCard() {
        addCard()
        // The extra key is extra.idcardreader.task with value active.card.clear, sent to the
        // resumed activity; the current card empties and the holder's name leaves the screen.
        host.step("intent extra.idcardreader.task active.card.clear")
        assertEquals(null, AvApp.instance.cardHolder.currentCard)
        assertFalse(host.screen(), "КОВАЛЁВА" in host.screen())
    }

    @Test
    fun localeChangeAsksForLanguageQuietly() {
        host.step("locale be")
        // Only the receiver's log line containing lang=be is checked.
        assertTrue(ShadowLog.getLogsForTag("LocaleChangedReceiver").any { "lang=be" in it.msg })
    }

    @Test
    fun savePin1SettingKeptAndUncheckingDropsHeldPins() {
        closeChangelog()
        host.click("action_settings")
        // The check box toggles on each click: this one turns PIN1 saving on, the one below turns
        // it off.
        host.click("checkbox")
        assertTrue(AvApp.instance.isSavePin1)
        val pin = by.peltelin.avid.android.avidreader.app.PIN(by.peltelin.avid.android.avidreader.app.PinType.PIN1, "246810")
        // The receiver ignores its events; the PIN is held for card serial S1 only so that
        // unchecking can be seen to drop it.
        AvApp.instance.pinStorage.addPin(pin, "S1", object : by.peltelin.avid.android.avidreader.security.PinTimeEventReceiver {
            override fun tick(pin: by.peltelin.avid.android.avidreader.app.PIN, cardSerial: String, seconds: Int) {}
            override fun lost(pin: by.peltelin.avid.android.avidreader.app.PIN, cardSerial: String) {}
        })
        host.click("checkbox")
        assertFalse(AvApp.instance.isSavePin1)
        assertEquals(null, AvApp.instance.pinStorage.getPin("S1", by.peltelin.avid.android.avidreader.app.PinType.PIN1))
    }

    @Test
    fun biometricPinSaveNeedsBiometricsAndCard() {
        closeChangelog()
        host.click("action_settings")
        host.click("savePin1Enabled")
        // With no biometric enrolled and no card added, the setting is refused with this message.
        assertTrue(host.screen(), "Биометрия не настроена или карта не добавлена" in host.screen())
    }

    @Test
    fun crashReportWithMadeUpFirebaseProject() {
        // The APP_OPEN log line shows analytics has started before the error is reported.
        host.waitFor("analytics") { ShadowLog.getLogsForTag("MainActivity").any { it.msg == "FirebaseAnalytics: log APP_OPEN" } }
        host.activity.appDialogManager.reportError(Exception("made-up error"))
        // The test passes when settle finds no uncaught exception from the reporting path.
        host.settle()
    }
}
