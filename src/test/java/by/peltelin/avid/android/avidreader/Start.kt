package by.peltelin.avid.android.avidreader

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here: `mvn -B test -Dtest=Start -Dsteps='click cardAddIdCard; tap alice; ...'`
 * (left out of the plain test run; `-Dnfc=off` or `absent` for a phone without NFC on). Starts the app, then plays each step (see [AppHost.step]) and
 * prints what the screen shows after the start and after each step.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val host = AppHost(nfc = System.getProperty("nfc", "on"))
        println(host.screen())
        for (step in System.getProperty("steps", "").split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            host.step(step)
            println(host.screen())
        }
    }
}
