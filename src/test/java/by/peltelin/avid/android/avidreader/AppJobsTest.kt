package by.peltelin.avid.android.avidreader

import android.content.Context
import by.peltelin.avid.android.avidreader.app.AvApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private val host = AppHost()

    private fun pusherPrefs() = host.app.getSharedPreferences("PusherManager", Context.MODE_PRIVATE)

    @Test
    fun notificationPushShowsNotification() {
        host.step("push notification Банк|Вход выполнен")
        val screen = host.screen()
        assertTrue(screen, "notification: Банк: Вход выполнен" in screen)
    }

    @Test
    fun authPushIsConfirmedAndAsksForPin1() {
        host.step("push data type=auth messageId=m1 label=Банк key_id=k1")
        host.waitFor("the auth PIN dialog") { "Запрос авторизации" in host.screen() }
        assertTrue(host.screen(), "Банк" in host.screen())
        assertEquals(setOf("m1"), pusherPrefs().getStringSet("confirmed", null))
    }

    @Test
    fun signPushesAskForPins() {
        host.step("push data type=sign messageId=m2 label=Договор certId=c1")
        host.waitFor("the sign PIN dialog") { "Запрос ЭЦП" in host.screen() && "Договор" in host.screen() }
        host.click("android:button2")
        // The older form names no type: a sign request with its id.
        host.step("push data messageId=m3 requestId=7 requestType=pdf certId=c2")
        host.waitFor("the sign PIN dialog again") { "Запрос ЭЦП" in host.screen() && "m3" in host.screen() }
    }

    @Test
    fun pushWithoutMessageIdIsRefused() {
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
}
