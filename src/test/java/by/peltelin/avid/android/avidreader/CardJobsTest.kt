/*
 * Runs the card jobs from start to end: each test starts an AppHost with the NFC state it needs,
 * adds a card by PIN1 and a tap, then clicks, types and taps through dialogs. Results are checked
 * in the texts that screen() gathers, in the rows Room keeps and in the card's own try counters. A
 * PIN change is one fixed sequence of steps ending with a tap of alice. Database reads run on a
 * background future because Room refuses queries on the main thread.
 */
package by.peltelin.avid.android.avidreader

import android.widget.ImageView
import by.peltelin.avid.android.avidreader.app.AvApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs with a card, each from the start as a user does them (see [AppHost.step]). */
@RunWith(RobolectricTestRunner::class)
class CardJobsTest {
    /**
     * Set by start, which each test calls before any other step.
     */
    private lateinit var host: AppHost
    /**
     * The key of alice's card row, compared as the app stores it.
     */
    private val ALICE = "WhwOk7LXTxA=" // the serial, as the app keeps it

    private fun start(nfc: String = "on") = AppHost(nfc).also { host = it }

    private fun steps(vararg steps: String): String {
        steps.forEach { host.step(it) }
        return host.screen()
    }

    /**
     * Returns the screen after the tap, where the result of adding shows.
     */
    private fun addCard(profile: String = "alice", pin1: String = "246810") = host.addCard(profile, pin1).let { host.screen() }

    /**
     * Only PIN2 changes pass old, which adds the editOldPassword step; PIN1 changes pass null and
     * skip it.
     */
    private fun changePin(button: String, auth: String, old: String?, new: String) = steps(
        "click $button", "type editAuthPassword $auth", *listOfNotNull(old?.let { "type editOldPassword $it" }).toTypedArray(),
        "type editNewPassword $new", "click android:button1", "tap alice")

    /** The database, read off the main thread as Room requires. */
    private fun <T> db(read: (by.peltelin.avid.android.avidreader.db.CardRepository) -> T): T =
        java.util.concurrent.CompletableFuture.supplyAsync { read(AvApp.instance.database.repository()) }.get()

    /**
     * Null when no row has this serial, as after a refused PIN or a deletion.
     */
    private fun stored(serial: String) = db { it.loadBySerial(serial) }

    /**
     * Each text is asserted on its own, with the whole screen in the failure message.
     */
    private fun assertShows(screen: String, vararg texts: String) = texts.forEach { assertTrue("$it in $screen", it in screen) }

    @Test
    fun startShowsHomeAndTellsNfcIsOff() {
        assertShows(start("off").screen(), "Нажмите на изображение карты", "NFC выключен")
    }

    @Test
    fun startTellsNfcIsAbsent() {
        assertShows(start("absent").screen(), "На телефоне нет NFC")
    }

    @Test
    fun addsCardAndShowsIt() {
        start()
        // The surname and given name show their two spellings on separate lines within one text.
        assertShows(addCard(), "Карта добавлена", "4210790H023PB7", "КОВАЛЁВА\nKAVALIOVA", "ЕЛЕНА\nALENA", "СЕРГЕЕВНА")
        assertEquals("4210790H023PB7", stored(ALICE)!!.lich)
        assertNull(stored(ALICE)!!.esign_cert11)   // the card has one e-sign certificate
        assertNotNull(host.activity.findViewById<ImageView>(R.id.idc_photo).drawable)
    }

    @Test
    fun refusesWrongPinAndSavesNoCard() {
        start()
        // A wrong PIN1 costs one try and leaves the home screen as it was; no row is written.
        assertShows(addCard(pin1 = "000000"), "Неверный PIN1. Осталось попыток: 2", "Нажмите на изображение карты")
        assertNull(stored(ALICE))
    }

    @Test
    fun addsSecondCardAfterClearingTheActiveOne() {
        start()
        addCard()
        // Closes the result dialog; clearing the active card then lets bob be added as a second
        // row.
        host.step("click android:button1")
        host.step("intent extra.idcardreader.task active.card.clear")
        assertShows(addCard("bob", "112233"), "Карта добавлена")
        assertEquals(2, db { it.cardCount })
    }

    @Test
    fun restoresLastCardOnRestart() {
        start()
        addCard()
        // restart destroys and relaunches the activity, and the last card comes back from storage.
        assertShows(steps("click android:button1", "restart"), "4210790H023PB7")
    }

    @Test
    fun showsDetailsAndSharesCard() {
        start()
        addCard()
        assertShows(steps("click android:button1", "click cardStatus"),
            "Сведения о карте", "21 July 1990", "женский", "KH2345671", "15 March 2031", "BLR (Belarus)", "г. Минск")
        // screen() reports started activities, unwrapping a chooser's EXTRA_INTENT, so the share
        // shows as a SEND with its text.
        val shared = steps("click android:button1", "click action_share")
        assertShows(shared, "started: android.intent.action.SEND", "КОВАЛЁВА", "4210790H023PB7")
    }

    @Test
    fun deletesCard() {
        start()
        addCard()
        assertShows(steps("click android:button1", "click action_settings", "click deleteCard"), "Удалить карту из телефона?")
        // Confirming the deletion and restarting shows the row gone and the empty home screen.
        steps("click android:button1", "restart")
        assertNull(stored(ALICE))
        assertShows(host.screen(), "Нажмите на изображение карты")
    }

    @Test
    fun changesPin1AndPin2() {
        start()
        addCard()
        steps("click android:button1", "click cardControl")
        assertShows(changePin("changePin1", "246810", null, "111222"), "PIN1 изменён")
        host.step("click android:button1")
        // 246810 is no longer PIN1 after the change above, so this attempt is refused and costs a
        // try.
        assertShows(changePin("changePin1", "246810", null, "333444"), "Неверный PIN1. Осталось попыток: 2")
        host.step("click android:button1")
        // The PIN2 change authenticates with the new PIN1 111222 and gives 1357913 as the old
        // PIN2.
        assertShows(changePin("changePin2", "111222", "1357913", "7654321"), "PIN2 изменён")
        host.step("click android:button1")
        // 1357913 stopped being PIN2 when 7654321 replaced it.
        assertShows(changePin("changePin2", "111222", "1357913", "1111111"), "Неверный PIN2. Осталось попыток: 2")
    }

    @Test
    fun unblocksPin2WithPuk() {
        start()
        addCard()
        steps("click android:button1", "click cardControl")
        // With the counter at 1, the next wrong PIN2 blocks it and leaves 0 tries.
        host.card("alice").tries["PIN2"] = 1
        assertShows(changePin("changePin2", "246810", "0000000", "7654321"), "Неверный PIN2. Осталось попыток: 0")
        host.step("click android:button1")
        // Unblocking takes the PUK in editAuthPassword and a new PIN2, with no old one.
        assertShows(steps("click unblockPin2", "type editAuthPassword 24681357", "type editNewPassword 7654321",
            "click android:button1", "tap alice"), "PIN2 изменён")
        host.step("click android:button1")
        // The PIN2 set with the PUK now works as the old PIN2.
        assertShows(changePin("changePin2", "246810", "7654321", "1111111"), "PIN2 изменён")
    }

    @Test
    fun liftsPin1SuspensionWithCan() {
        start()
        addCard()
        steps("click android:button1", "click cardControl")
        // With the counter at 1 the card reports PIN1 suspended, so even the right PIN1 is held
        // back until CAN is given.
        host.card("alice").tries["PIN1"] = 1
        assertShows(changePin("changePin1", "246810", null, "111222"), "PIN1 приостановлен: введите CAN, затем PIN1")
        assertShows(steps("click android:button1", "click unlockPin1", "type can 908172", "type editPassword 246810",
            "click android:button1", "tap alice"), "Вход на карту выполнен")
        // Entering CAN and then the right PIN1 restores the counter to 3.
        assertEquals(3, host.card("alice").tries["PIN1"])
    }

    @Test
    fun presentsCardByHce() {
        start()
        addCard()
        // Until the HCE settings allow the active card, presenting it is refused with a hint.
        assertShows(steps("click android:button1", "click cardPresentHCE"), "необходимо загрузить ID-карту")
        // Both settings are written as the settings screen would: the active card may be
        // presented, with no fingerprint prompt.
        steps("click android:button1", "setting pref_allow_hce_active_card true", "setting pref_hce_with_fingerprint false")
        assertShows(steps("click cardPresentHCE"), "Поднесите телефон к NFC-считывателю")
        // An outside reader gives PIN1 123456 and reads SERIAL together with EID_DG1 and EID_DG3.
        val read = host.readOverHce("123456")
        // The serial comes back as bytes and is compared as upper-case hex.
        assertEquals("5A1C0E93B2D74F10", java.util.HexFormat.of().withUpperCase().formatHex(read["SERIAL"]))
        assertTrue(String(read["EID_DG3"]!!).contains("KAVALIOVA"))
        assertShows(host.screen(), "Карта предъявлена")
        // The next session presents the card current then, with the PIN1 of the settings.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit()
            .putString(host.app.getString(R.string.pref_hce_pin1), "135790").commit()
        steps("click android:button1", "intent extra.idcardreader.task active.card.clear")
        addCard("bob", "112233")
        steps("click android:button1", "click cardPresentHCE")
        // bob is now the current card, so the read with the PIN1 from the settings must return a
        // serial other than alice's.
        assertEquals("C3E85D2A19F04B67", java.util.HexFormat.of().withUpperCase().formatHex(host.readOverHce("135790")["SERIAL"]))
    }
}
