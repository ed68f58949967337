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
class AppHost(nfc: String = "on") {
    val app: android.app.Application = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    private var lastToast: CharSequence? = null
    /** The activities the app started (a share sheet, a browser), as [screen] has shown them. */
    val started = mutableListOf<Intent>()
    private val crashes = java.util.concurrent.ConcurrentLinkedQueue<Throwable>()

    init {
        keepNetworkLocal()
        // Each run starts as a new process of the app would: statics left by an earlier test go.
        for ((owner, field, value) in listOf(Triple(by.peltelin.avid.android.avidreader.db.AppDatabase::class.java, "INSTANCE", null),
                Triple(MainActivity::class.java, "isAnotherCard", false)))
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        // On Android an exception that no one catches ends the app; here it fails the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // The phone's NFC: "on", "off" or "absent".
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(nfc != "absent")
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, nfc != "absent")
        if (nfc != "absent") shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfc == "on")
        // Robolectric binds services to no binder; Firebase's session service is bound as Android would.
        val sessions = android.content.ComponentName(app, com.google.firebase.sessions.SessionLifecycleService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(sessions,
            Robolectric.setupService(com.google.firebase.sessions.SessionLifecycleService::class.java).onBind(Intent()))
        // The app runs in its default process, named after the package.
        org.robolectric.shadows.ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        // The phone's key store (a stand-in, stubs/shadows/keystore), empty at each start.
        java.security.Security.removeProvider("AndroidKeyStore")
        java.security.Security.addProvider(keystore.AndroidKeyStore())
        // Android starts WorkManager (androidx.startup) as the app's process starts: each run is a new process.
        val work = androidx.work.Configuration.Builder().build()
        androidx.work.impl.WorkManagerImpl.setDelegate(androidx.work.impl.WorkManagerImpl(app, work,
            androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(work.taskExecutor)))
        controller = launch()
    }

    private fun launch(): ActivityController<MainActivity> {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().also {
            // The changelog of a first start comes 1.2 s after it: the start is over when it is up.
            settle()
        }
    }

    /** The user leaves the app (its activity is destroyed) and starts it again from the launcher. */
    fun restart() {
        controller.pause().stop().destroy()
        controller = launch()
    }

    /**
     * Lets the main looper and the fake clock run along with the app's background threads until
     * nothing has happened on the main thread for [quietMs]. The default outlasts the app's own
     * real-time delays on the jobs' paths (the card view's refresh 750 ms after a card operation,
     * the changelog 1.2 s after the start), so that what they lead to is on screen when it returns.
     */
    fun settle(quietMs: Long = 1500, maxMs: Long = 20_000) {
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

    /** The card is held to the phone until the app has done with it. */
    fun tap(card: card.IdCard) {
        tap(card.tag())
        waitFor("the app to release the card") { !card.connected }
    }

    /** The app's screen goes away, as when the user leaves it (the end of a test). */
    fun close() {
        controller.pause().stop().destroy()
        settle(quietMs = 200)
    }

    /** The user adds a card: PIN1 in the add-card dialog, then the card tapped when asked for. */
    fun addCard(profile: String = "alice", pin1: String = "246810") {
        click("cardAddIdCard")
        type("editPassword", pin1)
        click("android:button1")
        waitFor("the card prompt") { "риложите карту" in screen() }
        tap(card(profile))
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

    /** As Android hands an intent to the resumed singleTop activity: it pauses, takes it and resumes. */
    fun deliverResumed(intent: Intent) {
        controller.pause().newIntent(intent).resume()
        settle()
    }

    /** The user clicks the view, menu item or popup-menu item with this id name. */
    fun click(idName: String) {
        val id = idOf(idName)
        val view = findView(id)
        when {
            // A check box toggles on a click even with no click listener.
            view is android.widget.CompoundButton -> view.performClick()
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
     * `restart`, `setting <key's string name> <true|false>`, `link <url>`, `read-hce <PIN1>` (a reader reads the card the app presents), `click <id>`,
     * `type <id> <text>`, `scan <image>` (what the camera sees, e.g. a QR code PNG).
     * Also `push <kind> <text>` (see [push]), `intent <extra> <value>` (an intent with this extra
     * sent to the app), `locale <language>`.
     * And `biometric enrol|ok|cancel` (see [biometric]).
     */
    fun step(line: String) {
        val words = line.split(' ', limit = 3)
        when (words[0]) {
            "tap" -> tap(card(words[1]))
            "restart" -> restart()
            "setting" -> setting(words[1], words[2].toBoolean())
            "link" -> openLink(words[1])
            "read-hce" -> println(readOverHce(words[1]).entries.joinToString { (k, v) -> "$k: ${v.size} bytes" })
            "click" -> click(words[1])
            "type" -> type(words[1], words.getOrElse(2) { "" })
            "push" -> push(words[1], words.getOrElse(2) { "" })
            "intent" -> deliverResumed(Intent().putExtra(words[1], words.getOrElse(2) { "" }))
            "locale" -> changeLocale(words[1])
            "biometric" -> biometric(words[1])
            "scan" -> scan(words[1])
            else -> error("unknown step: $line")
        }
    }

    /** A boolean preference, by the name of its key's string, set as a settings screen would. */
    fun setting(keyName: String, value: Boolean) {
        val key = app.getString(app.resources.getIdentifier(keyName, "string", app.packageName))
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).apply()
    }

    /**
     * Google Play services hands a Firebase message to the app's messaging service:
     * `data key=value ...`, `notification <title>|<body>` or `token <new token>`.
     */
    fun push(kind: String, text: String) {
        val intent = if (kind == "token") Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", text)
        else Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m" + System.nanoTime()).apply {
            if (kind == "notification") text.split('|', limit = 2).let {
                putExtra("gcm.n.e", "1").putExtra("gcm.n.title", it[0]).putExtra("gcm.n.body", it.getOrElse(1) { "" })
            } else text.split(' ').filter { '=' in it }.forEach { putExtra(it.substringBefore('='), it.substringAfter('=')) }
        }
        val service = Robolectric.setupService(by.peltelin.avid.android.avidreader.push.AvIdCardFirebaseMsgService::class.java)
        // The service handles a message on a thread of its own, as it does on Android.
        Thread { service.handleIntent(intent) }.apply { start(); join() }
        settle()
    }

    /**
     * The phone's biometrics: `enrol` (the user sets up a strong biometric), then the user's answer
     * to an open prompt, `ok` (recognised) or `cancel`.
     */
    fun biometric(what: String) {
        when (what) {
            "enrol" -> org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
                app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(true)
            "ok" -> org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            else -> org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Отменено")
        }
        settle()
    }

    /** The user picks another language: the configuration changes and Android tells the app. */
    fun changeLocale(tag: String) {
        RuntimeEnvironment.setQualifiers("+$tag")
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        settle()
    }

    /** The camera sees this image (the code-scanner stand-in reads it); the user lets the app use it. */
    fun scan(image: String) {
        System.setProperty("codescanner.image", image)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
    }

    /** The app's HCE service, bound once and kept for the reader sessions that follow, as Android does. */
    private val hceService by lazy { Robolectric.setupService(by.peltelin.avid.android.avidreader.hce.HCEService::class.java) }

    /** An outside reader reads the card that the app's HCE service presents. */
    fun readOverHce(pin1: String): Map<String, ByteArray> =
        card.CardReader.readOverHce(hceService, pin1, "EID_DG1", "EID_DG3").also { settle() }

    /** The visible texts of the activity, then of each open dialog, and the latest toast. */
    fun screen(): String {
        val parts = mutableListOf("screen: " + texts(activity.window.decorView).joinToString(" | "))
        openDialogs().forEach { parts += "dialog: " + texts(it.window!!.decorView).joinToString(" | ") }
        generateSequence { shadowOf(app).nextStartedActivity }.onEach { started += it }.forEach {
            val sent = it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: it
            parts += "started: ${sent.action} ${sent.data ?: ""}${sent.getStringExtra(Intent.EXTRA_TEXT) ?: ""}"
        }
        app.getSystemService(android.app.NotificationManager::class.java).activeNotifications.forEach {
            parts += "notification: " + it.notification.extras.run { "${getCharSequence("android.title")}: ${getCharSequence("android.text")}" }
        }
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
