package by.peltelin.avid.android.avidreader

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardJobsTest {
    private val host = AppHost()

    private fun addCard(profile: String = "alice", pin1: String = "246810") {
        host.click("cardAddIdCard")
        host.type("editPassword", pin1)
        host.click("android:button1")
        host.step("tap $profile")
    }

    @Test
    fun addsCard() {
        addCard()
        val screen = host.screen()
        assertTrue(screen, "Карта добавлена" in screen && "КОВАЛЁВА ЕЛЕНА СЕРГЕЕВНА" in screen)
    }
}
