package by.peltelin.avid.android.avidreader

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import terminal.TerminalServer

/** The terminal jobs of the app against the stand-in terminal server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class TerminalJobsTest {
    private var server = TerminalServer.start(0)
    private val host = AppHost()

    @After
    fun stop() {
        host.close()
        server.stop()
    }

    private fun addCard(profile: String, pin1: String) {
        host.click("cardAddIdCard")
        host.type("editPassword", pin1)
        host.click("android:button1")
        tap(profile)
        host.click("android:button1")
    }

    /** The card is tapped once the app asks for it. */
    private fun tap(profile: String) {
        host.waitFor("the card prompt") { "риложите карту" in host.screen() }
        host.step("tap $profile")
    }

    /** The PIN1 dialog of the link, then the card tapped. */
    private fun readCard(pin1: String = "246810", profile: String = "alice") {
        host.type("editPassword", pin1)
        host.click("android:button1")
        tap(profile)
    }

    private fun auth(id: String) {
        host.step("link " + server.link(id))
        readCard()
        host.waitFor("the auth outcome") { server.outcome(id) != null }
    }

    @Test
    fun authenticatesAndOpensRedirect() {
        addCard("alice", "246810")
        val id = server.createSession("auth")
        auth(id)
        assertEquals("auth: SUCCESS", server.outcome(id))
        assertTrue(host.screen(), "Вход выполнен" in host.screen())
        val browser = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!, browser.dataString!!.endsWith("/done/$id"))
        var card: by.peltelin.avid.android.avidreader.db.Card? = null
        kotlin.concurrent.thread { card = host.activity.appDialogManager.toolApp.database.repository().loadAll().single() }.join()
        assertTrue(card!!.apiKey.orEmpty(), "127.0.0.1:${server.port()}" in card!!.apiKey.orEmpty())
    }
}
