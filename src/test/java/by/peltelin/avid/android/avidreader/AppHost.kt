package by.peltelin.avid.android.avidreader

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import by.peltelin.avid.android.avidreader.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration

/**
 * Runs the app under Robolectric as Android would (AvApp from the manifest, MainActivity from its
 * launcher intent) and plays the host's part (NFC tags, links) and the user's hands (clicks,
 * typing) on it. The app's work on background threads is waited for by [settle].
 */
class AppHost(nfc: Boolean = true) {
    val app: android.app.Application = RuntimeEnvironment.getApplication()
    private val controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    private var lastToast: CharSequence? = null
    private val crashes = java.util.concurrent.ConcurrentLinkedQueue<Throwable>()

    init {
        keepNetworkLocal()
        // Each run starts as a new process of the app would: statics left by an earlier test go.
        listOf(by.peltelin.avid.android.avidreader.db.AppDatabase::class.java to "INSTANCE", MainActivity::class.java to "isAnotherCard")
            .forEach { (c, name) -> c.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "INSTANCE") null else false) }
        // On Android an exception that no one catches ends the app; here it fails the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // The phone's NFC: present and on, unless the run says otherwise.
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(nfc)
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, nfc)
        if (nfc) shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // Robolectric binds services to no binder; Firebase's session service is bound as Android would.
        val sessions = android.content.ComponentName(app, com.google.firebase.sessions.SessionLifecycleService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(sessions,
            Robolectric.setupService(com.google.firebase.sessions.SessionLifecycleService::class.java).onBind(Intent()))
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        settle()
    }

    /**
     * Lets the main looper and the fake clock run along with the app's background threads until
     * nothing has happened on the main thread for [quietMs].
     */
    fun settle(quietMs: Long = 700, maxMs: Long = 20_000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            crashes.poll()?.let { throw AssertionError("the app crashed", it) }
            val busy = !looper.isIdle
            looper.idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            if (busy) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince >= quietMs) return
        }
    }

    /** Settles until [done] holds, failing after [maxMs]. */
    fun waitFor(what: String, maxMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + maxMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen: ${screen()}" }
            settle(quietMs = 200, maxMs = 500)
        }
        settle()
    }

    /** The app's screen goes away, as when the user leaves it (the end of a test). */
    fun close() {
        controller.pause().stop().destroy()
        settle(quietMs = 200)
    }

    /** The host delivers a tag to the activity's NFC foreground dispatch (singleTop: onNewIntent). */
    fun tap(tag: Tag) {
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(app))
        val pending = checkNotNull(adapter.intent) { "no NFC foreground dispatch" }
        val intent = Intent(shadowOf(pending).savedIntent)
            .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_TAG, tag)
        controller.newIntent(intent)
        settle()
    }

    /** The host opens a link in the app, as a browser or another app would (VIEW intent). */
    fun openLink(url: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.packageName))
        settle()
    }

    /** An intent with extras sent to the running activity, as another app would send it. */
    fun deliver(intent: Intent) {
        controller.newIntent(intent)
        settle()
    }

    /** The user clicks the view, menu item or popup-menu item with this id name. */
    fun click(idName: String) {
        val id = idOf(idName)
        val view = findView(id)
        when {
            view != null -> check(view.performClick()) { "$idName took no click" }
            ShadowPopupMenu.getLatestPopupMenu()?.menu?.findItem(id) != null -> {
                val popup = ShadowPopupMenu.getLatestPopupMenu()
                shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
                popup.dismiss()
            }
            else -> check(shadowOf(activity).clickMenuItem(id)) { "no view or menu item $idName on ${screen()}" }
        }
        settle()
    }

    /** The user types into the text field with this id name. */
    fun type(idName: String, text: String) {
        val view = findView(idOf(idName)) as? EditText ?: error("no text field $idName on ${screen()}")
        view.setText(text)
        settle(quietMs = 200)
    }

    /** Stand-in cards by profile name, kept for the run so that they keep their PIN changes. */
    val cards = mutableMapOf<String, card.IdCard>()

    fun card(profile: String): card.IdCard = cards.getOrPut(profile) { card.IdCard.load(profile) }

    /**
     * One step of the host or the user: `tap <profile>` (a stand-in card of stubs/profiles),
     * `link <url>`, `read-hce <PIN1>` (a reader reads the card the app presents), `click <id>`,
     * `type <id> <text>`, `scan <image>` (what the camera sees, e.g. a QR code PNG).
     */
    fun step(line: String) {
        val words = line.split(' ', limit = 3)
        when (words[0]) {
            "tap" -> tap(card(words[1]).tag())
            "link" -> openLink(words[1])
            "read-hce" -> println(readOverHce(words[1]).entries.joinToString { (k, v) -> "$k: ${v.size} bytes" })
            "click" -> click(words[1])
            "type" -> type(words[1], words.getOrElse(2) { "" })
            "scan" -> scan(words[1])
            else -> error("unknown step: $line")
        }
    }

    /** The camera sees this image (the code-scanner stand-in reads it); the user lets the app use it. */
    fun scan(image: String) {
        System.setProperty("codescanner.image", image)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
    }

    /** An outside reader reads the card that the app's HCE service presents. */
    fun readOverHce(pin1: String): Map<String, ByteArray> {
        val service = Robolectric.setupService(by.peltelin.avid.android.avidreader.hce.HCEService::class.java)
        return card.CardReader.readOverHce(service, pin1, "EID_DG1", "EID_DG3").also { settle() }
    }

    /** The visible texts of the activity, then of each open dialog, and the latest toast. */
    fun screen(): String {
        val parts = mutableListOf("screen: " + texts(activity.window.decorView).joinToString(" | "))
        openDialogs().forEach { parts += "dialog: " + texts(it.window!!.decorView).joinToString(" | ") }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != lastToast }?.let {
            lastToast = it
            parts += "toast: $it"
        }
        return parts.joinToString("\n")
    }

    fun openDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun idOf(name: String): Int {
        val (pkg, entry) = if (name.startsWith("android:")) "android" to name.removePrefix("android:")
        else app.packageName to name
        return app.resources.getIdentifier(entry, "id", pkg).also { require(it != 0) { "no id $name" } }
    }

    /** Dialogs on top first, then the activity; only views that are shown. */
    private fun findView(id: Int): View? =
        (openDialogs().reversed().map { it.window!!.decorView } + activity.window.decorView)
            .firstNotNullOfOrNull { root -> root.findViewById<View>(id)?.takeIf { it.isShown } }

    private fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = (view as? TextView)?.let {
            val text = it.text?.toString().orEmpty()
            when {
                text.isNotBlank() -> listOf(text.trim())
                it is EditText && !it.hint.isNullOrBlank() -> listOf("[${it.hint}]")
                else -> emptyList()
            }
        } ?: emptyList()
        return own + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }
            ?: emptyList())
    }

    companion object {
        /**
         * The app fetches CRLs from fixed hosts at start (CAStorage). Here nothing leaves this
         * machine: a connection to any other host goes to a proxy on a closed local port and fails
         * at once, as with no network, while 127.0.0.1 and localhost are reached directly.
         */
        fun keepNetworkLocal() {
            ProxySelector.setDefault(object : ProxySelector() {
                override fun select(uri: URI): List<Proxy> =
                    if (uri.host == "127.0.0.1" || uri.host == "localhost") listOf(Proxy.NO_PROXY)
                    else listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))

                override fun connectFailed(uri: URI, sa: SocketAddress, e: java.io.IOException) {}
            })
        }
    }
}
