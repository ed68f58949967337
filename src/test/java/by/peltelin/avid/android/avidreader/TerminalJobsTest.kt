/*
 * Runs the app's terminal jobs end to end against a TerminalServer on the local host: each test
 * adds a card (a profile with its PIN1), opens a link or QR code made from a server session, types
 * PINs, taps the card, then checks the outcome the server records and what the screen shows. The
 * order is fixed: the card is added before the link, and the card is tapped only once the app
 * prompts for it. `host` and `server` are shared by every step of a test; `server` is replaced in
 * one test, and both are shut in `stop` after each test.
 */
package by.peltelin.avid.android.avidreader

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import terminal.TerminalServer
import java.io.File

/** The terminal jobs of the app against the stand-in terminal server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class TerminalJobsTest {
    /**
     * Started with 0; the port really used is read back with port(), so a test can start a new
     * server on the same port.
     */
    private var server = TerminalServer.start(0)
    private val host = AppHost()

    @After
    fun stop() {
        // Runs after every test, also where the test has already stopped the server itself.
        host.close()
        server.stop()
    }

    private fun addCard(profile: String, pin1: String) {
        host.addCard(profile, pin1)
        // android:button1 is the positive button of an Android alert dialog; it confirms the added
        // card.
        host.click("android:button1")
    }

    /** The card is tapped once the app asks for it. */
    private fun tap(profile: String) {
        // Tapping before the prompt shows would give the app a card it is not yet waiting for.
        host.waitFor("the card prompt") { "риложите карту" in host.screen() }
        host.step("tap $profile")
    }

    /** The PIN1 dialog of the link, then the card tapped. */
    private fun readCard(pin1: String = "246810", profile: String = "alice") {
        // The defaults match the card that most tests add: alice with 246810.
        host.type("editPassword", pin1)
        host.click("android:button1")
        tap(profile)
    }

    private fun auth(id: String) {
        host.step("link " + server.link(id))
        readCard()
        // Assertions on the outcome are only safe after this wait, since the job runs while the
        // test thread goes on.
        host.waitFor("the auth outcome") { server.outcome(id) != null }
    }

    @Test
    fun authenticatesAndOpensRedirect() {
        addCard("alice", "246810")
        val id = server.createSession("auth")
        auth(id)
        assertEquals("auth: SUCCESS", server.outcome(id))
        assertTrue(host.screen(), "Вход выполнен" in host.screen())
        host.screen()
        // The last intent the app started must be the browser view of the server's redirect, whose
        // path ends in /done/ plus the session id.
        val browser = host.started.last()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!, browser.dataString!!.endsWith("/done/$id"))
        var card: by.peltelin.avid.android.avidreader.db.Card? = null
        // The card is read on its own thread, which is joined before the assert; single() fails
        // unless exactly one card is stored.
        kotlin.concurrent.thread { card = host.activity.appDialogManager.toolApp.database.repository().loadAll().single() }.join()
        // The stored key must name this server's address and port, which ties the card to the
        // terminal it registered with.
        assertTrue(card!!.apiKey.orEmpty(), "127.0.0.1:${server.port()}" in card!!.apiKey.orEmpty())
    }

    @Test
    fun linkToAnUnknownServerIsReported() {
        addCard("alice", "246810")
        // server-id names a server the app does not know, and the message must quote that id.
        host.step("link boauth2://auth?session=s1&device=idcard&server-id=nowhere")
        readCard()
        host.waitFor("the message") { "Неизвестный сервер: nowhere" in host.screen() }
    }

    @Test
    fun wrongPinIsRefusedAndNothingReachesServer() {
        addCard("alice", "246810")
        val id = server.createSession("auth")
        host.step("link " + server.link(id))
        readCard("111111")
        // Checked at once, with no wait: a null outcome shows that the wrong PIN stopped the job
        // before anything reached the server.
        assertTrue(host.screen(), "Неверный PIN1" in host.screen())
        assertNull(server.outcome(id))
    }

    @Test
    fun unknownApiKeyRegistersAgain() {
        addCard("alice", "246810")
        auth(server.createSession("auth"))
        val port = server.port()
        server.stop()
        // The new server has the same address, so the card's stored key still points here, but
        // this server does not know that key. The second sign-in still succeeding shows that the
        // app registers again.
        server = TerminalServer.start(port)   // a terminal that no longer knows the card's key
        val id = server.createSession("auth")
        auth(id)
        assertEquals("auth: SUCCESS", server.outcome(id))
    }

    @Test
    fun signsWithTheTaskDialog() {
        addCard("alice", "246810")
        val id = server.createSession("sign")
        // The link's host names the operation; with more than the host in its authority, the task
        // is detached first and shown in the sign dialog (PIN2, then PIN1).
        host.step("link " + server.link(id).replace("://sign", "://terminal@sign"))
        readCard()
        host.waitFor("the sign dialog") { "PIN2" in host.screen() }
        // In this dialog editPassword takes PIN2 and editPassword2 takes PIN1; the direct sign
        // dialog in signExtReadsUnwrapsAndSignsInOneTap takes them the other way round.
        host.type("editPassword", "1357913")
        host.type("editPassword2", "246810")
        host.click("android:button1")
        tap("alice")
        host.waitFor("the sign outcome") { server.outcome(id) != null }
        assertEquals("sign: 2 of 2 signatures verified", server.outcome(id))
    }

    @Test
    fun signWithPin1HeldAsksOnlyForPin2() {
        addCard("alice", "246810")
        val id = server.createSession("sign")
        host.step("link " + server.link(id).replace("://sign", "://terminal@sign"))
        // PIN1 held from an earlier sign-in, as the app keeps it when the settings ask for that
        by.peltelin.avid.android.avidreader.app.AvApp.instance.pinStorage.addPin(
            by.peltelin.avid.android.avidreader.app.PIN(by.peltelin.avid.android.avidreader.app.PinType.PIN1, "246810"),
            "WhwOk7LXTxA=", host.activity.terminalClient.pinTimeEventReceiver)
        // With PIN1 already held, only one PIN field is filled below, and it takes PIN2.
        readCard()
        host.waitFor("the sign dialog") { "PIN2" in host.screen() }
        host.type("editPassword", "1357913")
        host.click("android:button1")
        tap("alice")
        host.waitFor("the sign outcome") { server.outcome(id) != null }
        assertEquals("sign: 2 of 2 signatures verified", server.outcome(id))
    }

    @Test
    fun signsWithPinsKeptUnderBiometrics() {
        addCard("alice", "246810")
        host.step("biometric enrol")
        host.click("action_settings")
        // Each switch asks for its PIN, and the biometric prompt that follows must be answered
        // before the next switch.
        for ((button, pin) in listOf("savePin1Enabled" to "246810", "savePin2Enabled" to "1357913")) {
            host.click(button)
            host.type("editPassword", pin)
            host.click("android:button1")
            host.step("biometric ok")
        }
        val id = server.createSession("sign")
        host.step("link " + server.link(id).replace("://sign", "://terminal@sign"))
        readCard()
        // No PIN is typed here, so the wait looks for the dialog fragment itself instead of the
        // PIN2 text.
        host.waitFor("the sign dialog") {
            host.activity.supportFragmentManager.fragments.any { it is by.peltelin.avid.android.avidreader.ui.TerminalSignDialog }
        }
        host.click("android:button1")
        // Confirming the dialog brings the biometric prompt for the kept PINs, answered here
        // before the card is tapped.
        host.step("biometric ok")
        tap("alice")
        host.waitFor("the sign outcome") { server.outcome(id) != null }
        assertEquals("sign: 2 of 2 signatures verified", server.outcome(id))
    }

    @Test
    fun signExtReadsUnwrapsAndSignsInOneTap() {
        addCard("alice", "246810")
        val id = server.createSession("sign")
        // Without the terminal@ part, the link asks for PIN1 and PIN2 at once, and a single card
        // tap covers reading and signing.
        host.step("link " + server.link(id))
        host.type("editPassword", "246810")
        host.type("editPassword2", "1357913")
        host.click("android:button1")
        tap("alice")
        host.waitFor("the sign outcome") { server.outcome(id) != null }
        assertEquals("sign: 2 of 2 signatures verified", server.outcome(id))
        assertTrue(host.screen(), "Документы подписаны" in host.screen())
    }

    @Test
    fun scannedQrCodeIsFollowedToTheLink() {
        addCard("alice", "246810")
        val id = server.createSession("auth")
        // The QR image holds the session link; scan names that file, and clicking cardScan makes
        // the app read it.
        val png = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        server.writeQrPng(id, png)
        host.step("scan $png")
        host.click("cardScan")
        readCard()
        host.waitFor("the auth outcome") { server.outcome(id) != null }
        assertEquals("auth: SUCCESS", server.outcome(id))
    }

    @Test
    fun unreadableQrCodeIsReported() {
        addCard("alice", "246810")
        val png = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        server.writeQrPng(server.createSession("auth"), png)
        server.stop()   // the QR code's server is gone
        host.step("scan $png")
        host.click("cardScan")
        assertTrue(host.screen(), "127.0.0.1" in host.screen())
    }

    @Test
    fun cardPickerAsksWhichCardAndNoScannerOpens() {
        addCard("alice", "246810")
        // Sent after each addCard, so that with two cards the link below brings the card picker
        // and not the card prompt.
        host.step("intent extra.idcardreader.task active.card.clear")
        addCard("bob", "112233")
        host.step("intent extra.idcardreader.task active.card.clear")
        val id = server.createSession("auth")
        host.step("link " + server.link(id))
        host.waitFor("the card picker") { "Выберите карту" in host.screen() }
        val screen = host.screen()
        // The picker's list shows as many of the two cards as the small screen holds.
        assertTrue(screen, "KAVALIOVA" in screen || "NAVITSKI" in screen)
        // A scanner would sit among the child fragments, so these are the ones checked.
        val fragments = host.activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        assertTrue(fragments.toString(), fragments.none { it is by.peltelin.avid.android.avidreader.ui.ScanFragment })
        host.click("cardLayout")
        // The card picked by clicking cardLayout depends on the list's order, so its nameLa is
        // read back. If it holds alice's name, readCard gets 246810 and alice; otherwise it gets
        // 112233 and bob.
        val alice = "KAVALIOVA" in host.activity.appDialogManager.toolApp.cardHolder.currentCard?.nameLa.orEmpty()
        readCard(if (alice) "246810" else "112233", if (alice) "alice" else "bob")
        host.waitFor("the auth outcome") { server.outcome(id) != null }
        assertEquals("auth: SUCCESS", server.outcome(id))
    }
}
