/*
 * Hosts the app's single activity. It ties fragment navigation, NFC foreground dispatch, PIN
 * dialogs, QR scanning, broadcast and push requests and analytics to the card and terminal
 * controllers. Card work runs in two steps: a dialog callback stores a Command in nextCommand,
 * which CardController holds, and shows a progress dialog. Only when an NFC intent later reaches
 * reactOnNFC is the tag handed to CardController.startNfc, and cancelling the dialog resets
 * nextCommand to null so a later tap does nothing. Intents from onResume and onNewIntent go
 * through processIntent after the activity intent is swapped for a dummy. onCreate must wire
 * appDialogManager, cardController and terminalClient before onResume, the callbacks or the
 * receiver use them.
 */
package by.peltelin.avid.android.avidreader.ui

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.preference.PreferenceManager

import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.Constants
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PIN2Change
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.app.PinTypes
import by.peltelin.avid.android.avidreader.databinding.ActivityMainBinding
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.CardController
import by.peltelin.avid.android.avidreader.id_card.cmd.AuthByPinCanCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ChangePinCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.Command
import by.peltelin.avid.android.avidreader.id_card.cmd.CommandType
import by.peltelin.avid.android.avidreader.id_card.cmd.DiscoverCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ReadToProcessCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.UnlockPinCommand
import by.peltelin.avid.android.avidreader.intf.AnswerReceiver
import by.peltelin.avid.android.avidreader.intf.AnyCardReceiver
import by.peltelin.avid.android.avidreader.intf.CardCommander
import by.peltelin.avid.android.avidreader.intf.CardEventListener
import by.peltelin.avid.android.avidreader.intf.CardReceiver
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.intf.EventLogger
import by.peltelin.avid.android.avidreader.intf.HostActor
import by.peltelin.avid.android.avidreader.intf.NfcStateListener
import by.peltelin.avid.android.avidreader.intf.OnCardClickListener
import by.peltelin.avid.android.avidreader.intf.PinChangeReceiver
import by.peltelin.avid.android.avidreader.intf.PinReceiver
import by.peltelin.avid.android.avidreader.intf.PinUnlockReceiver
import by.peltelin.avid.android.avidreader.intf.PinsReceiver
import by.peltelin.avid.android.avidreader.intf.ProgressHolder
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import by.peltelin.avid.android.avidreader.intf.ScannerListener
import by.peltelin.avid.android.avidreader.intf.SettingsManager
import by.peltelin.avid.android.avidreader.intf.UiController
import by.peltelin.avid.android.avidreader.push.DataMessage
import by.peltelin.avid.android.avidreader.push.SseClient
import by.peltelin.avid.android.avidreader.security.PinTimeEventReceiver
import by.peltelin.avid.android.avidreader.terminal.DetachedSession
import by.peltelin.avid.android.avidreader.terminal.TerminalClient
import by.peltelin.avid.android.avidreader.util.AppUpdateUtils
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.NotificationUtils
import by.peltelin.avid.android.avidreader.util.ProgressHoldingCarry

import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity passes itself as `this` to CardController, TerminalClient and AppDialogManager
 * dialogs, so most overrides below are callbacks invoked by those collaborators rather than by the
 * framework.
 */
class MainActivity :
    BaseActivity(),
    ProgressViewer, HostActor, PinChangeReceiver, CardCommander,
    CardEventListener, OnCardClickListener, PinTimeEventReceiver,
    EventLogger, PinUnlockReceiver, ProgressHolder,
    SettingsManager, UiController, TerminalClient.SignatureEventReceiver, NfcStateListener,
    ScannerListener
{
    // Constants shared by every instance; isAnotherCard lives here too, so it keeps its value when
    // the activity is recreated within the same process.
    private companion object {
        private const val TAG = "MainActivity"
        /**
         * Delay passed to showDelayedChangelog in onStart, so the changelog appears about 1.2 s
         * after the screen becomes visible.
         */
        private const val DELAY_FIRST_START_MS = 1200L
        /**
         * Pause before showCurrentCard after a successful hideProgress, giving the progress dialog
         * time to close before the card view is refreshed.
         */
        private const val PROGRESS_WAIT = 750L

        /**
         * Request code for the camera permission asked in startScanner and matched again in
         * onRequestPermissionsResult.
         */
        private const val CAMERA_REQUEST_CODE = 999

        /**
         * Same text as the framework's NfcAdapter.ACTION_TECH_DISCOVERED action; processIntent
         * compares the incoming action against it to route NFC tags to reactOnNFC.
         */
        private const val TECH_DISCOVERED = "android.nfc.action.TECH_DISCOVERED"
        /**
         * Set by scanQrCode (true when no card was passed) and read by processBOAuthUrl to skip
         * card selection and go straight to reading whichever card is tapped.
         */
        var isAnotherCard = false

        /**
         * Number of seconds handed to pinStorage.setup in onCreate.
         */
        private const val PIN_HOLD_SECONDS = 120
    }

    ////
    private lateinit var appBarConfiguration: AppBarConfiguration
    // View binding set in onCreate; getCurrentView falls back to its root when no fragment view is
    // available.
    private lateinit var binding: ActivityMainBinding
    // Public so other code can reach the dialog helper; being lateinit, any access before onCreate
    // assigns it throws UninitializedPropertyAccessException.
    lateinit var appDialogManager: AppDialogManager
    // Builds the signature notification shown by onNewSignature.
    private lateinit var notificator: NotificationUtils

    ////
    private val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }
    // Owns the pending and ready commands behind nextCommand and readyCommand, and performs the
    // NFC exchange in startNfc.
    private lateinit var cardController: CardController

    ////
    private var nfcAdapter: NfcAdapter? = null

    ////
    private lateinit var navController: NavController

    ////
    private var broadcastCloudEdsReqReceiver: BroadcastReceiver? = null

    ////
    private var sseClient: SseClient? = null

    ////
    override var nextCommand: Command?
        get() = cardController.nextCommand
        set(value) {
            // Reads and writes pass straight through to cardController, so every dialog's cancel
            // path that assigns null here clears the pending card operation.
            Log.d(TAG, "nextCommand: ${value?.commandType}")
            cardController.nextCommand = value
        }

    ////
    override val readyCommand: Command? get() = cardController.readyCommand

    ////
    private var currentFragmentHeld: Fragment? = null
    // currentFragment, which is read throughout this class, resolves to this held reference;
    // fragments are expected to report themselves through setCurrentFragment.
    override fun getCurrentFragment(): Fragment? = currentFragmentHeld
    // Called when a fragment becomes current. It shows the logo only for StartFragment and
    // rebuilds the options menu.
    override fun setCurrentFragment(f: Fragment?) {
            currentFragmentHeld = f
            if (f is StartFragment) {
                supportActionBar?.setDisplayUseLogoEnabled(true)
                supportActionBar?.setLogo(R.drawable.idc_logo)
            } else {
                supportActionBar?.setDisplayUseLogoEnabled(false)
            }
            // Forces onCreateOptionsMenu to run again, which inflates menu_main only while
            // StartFragment is current, so the menu appears or disappears with the fragment
            // change.
            invalidateOptionsMenu()
        }

    ////
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Three outcomes: permission already granted (log only), rationale required (ask a
            // yes/no question first), or request directly. Before API 33 nothing happens because
            // no runtime permission exists.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // FCM SDK (and your app) can post notifications.
                Log.i(TAG, "FCM SDK (and your app) can post notifications")
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Ask the user before requesting the permission
                val op = appDialogManager.activity.getString(R.string.op_notif_req)
                // Both strings go through appDialogManager.activity; the permission launcher runs
                // only if the user answers yes, and cancel does nothing.
                val qu = appDialogManager.activity.getString(R.string.qu_notif_req)
                appDialogManager.showQuestionDialog(this, op, qu, object: AnswerReceiver {
                    override fun cancel() {}
                    // requestPermissionLauncher is registered as a property initializer, so it
                    // exists before onCreate; registerForActivityResult must happen before the
                    // activity is started.
                    override fun receiveYes() = requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                })
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    ////
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) { } else { appDialogManager.showToast("Notifications denied") }
    }

    ////
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Order below matters: binding and toolbar first, then navigation, then appDialogManager,
        // because pin storage, notifications, cardController and terminalClient are all built from
        // appDialogManager or its toolApp.
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate...")
        ////
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Log.v(TAG, "onCreate, binding ready")
        ////
        setSupportActionBar(binding.toolbar)
        // The PIN cache button starts hidden.
        binding.fabPin2Cache.visibility = View.GONE
        Log.v(TAG, "onCreate, binding ready, step 2")
        ////
        navController = findNavController(R.id.nav_host_fragment_content_main)
        appBarConfiguration = AppBarConfiguration(navController.graph)
        setupActionBarWithNavController(navController, appBarConfiguration)
        ////
        Log.v(TAG, "onCreate, navController")
        ////
        appDialogManager = AppDialogManager(this)
        Log.v(TAG, "onCreate, appAssistant")
        // A LifeCycleObserver built with this activity is attached to the activity's lifecycle.
        lifecycle.addObserver(LifeCycleObserver(this))
        ////
        appDialogManager.toolApp.pinStorage.setup(seconds = PIN_HOLD_SECONDS)
        // The call above passes PIN_HOLD_SECONDS (120) to the shared PIN storage; onStop clears
        // that same storage.
        Log.v(TAG, "onCreate, pinStorage")
        ////
        notificator = NotificationUtils(appDialogManager.activity)
        // setup is called once here, before any onNewSignature callback can ask the notificator
        // for a notification.
        notificator.setup()
        ////
        cardController = CardController(appDialogManager.toolApp.cardHolder, appDialogManager, this)
        // The controller receives the app's card holder, the dialog manager and this activity as
        // its listener, so card events come back through the overrides below.
        Log.v(TAG, "onCreate, cardController")
        ////
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // getDefaultAdapter returns null on devices without NFC; nfcAdapter stays nullable, and
        // onPause and enableForegroundDispatch skip it in that case.
        Log.v(TAG, "onCreate, nfcAdapter")
        ////
        val verName = appDialogManager.readAppVersion(title.toString(), R.string.app_name_f)
        // Version name and window title are stored on toolApp; onNewSignature later formats the
        // notification title from toolApp.title.
        appDialogManager.toolApp.verName = verName
        appDialogManager.toolApp.title = title.toString()
        Log.i(TAG, "onCreate, verName=$verName")
        ////
        CoroutineScope(Dispatchers.Default).launch {
            // Runs on the Default dispatcher and is not awaited, so onCreate and even onResume may
            // proceed before setup completes.
            cardController.setup()
            Log.v(TAG, "onCreate, cardController.setup")
        }
        ////
        terminalClient = TerminalClient(appDialogManager, cardController, this, this, this)
        // The client gets this activity three times, for its receiver roles; it must be assigned
        // here because onResume copies it to toolApp and reads isSavedSignSessionExist.
        Log.v(TAG, "onCreate, terminalClient")
        ////
        terminalClient.setup()
        ////
        analyticsStart(this)

        // With readAgain=false, setDefaultValues writes the XML defaults only if they have never
        // been applied, so user choices are not overwritten on later starts.
        setupPreferences()
        ////
        askNotificationPermission()
        ////
        broadcastCloudEdsReqReceiver = object : BroadcastReceiver() {
            // Handles the in-app cloud request broadcast registered below. An intent without
            // extras is ignored entirely.
            override fun onReceive(context: Context, intent: Intent) {
                intent.extras?.let {
                    ////
                    @Suppress("DEPRECATION")
                    val message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // From API 33 the typed getParcelableExtra is used; on older versions the
                        // untyped call is cast with as?, so a missing or different parcelable
                        // yields null and the message is skipped.
                        intent.getParcelableExtra("extra.message.data", DataMessage::class.java)
                    } else {
                        intent.getParcelableExtra<Parcelable>("extra.message.data") as? DataMessage
                    }
                    ////
                    message?.let { data ->
                        val idStr = data.certId
                        val label = data.title
                        if (BuildConfig.DEBUG) Log.i(TAG, "broadcastCloudEdsReqReceiver: (id=$idStr, label=$label)")
                        ////
                        // Get extra data included in the Intent
                        if (it.getString("broadcastCloudAsk4PIN") != null) {
                            // The broadcast is routed through onActivityResult with a synthetic
                            // request code, so it shares the ASK4PIN and ASK4SIGN handling there.
                            // The PIN key is tested first, so an intent carrying both keys takes
                            // only the PIN path.
                            onActivityResult(Constants.REQUEST_CLOUD_ASK4PIN_ACTIVITY, RESULT_OK, intent)
                        } else if (it.getString("broadcastCloudAsk4Sign") != null) {
                            //Если это запрос на подпись, то
                            onActivityResult(Constants.REQUEST_CLOUD_ASK4SIGN_ACTIVITY, RESULT_OK, intent)
                        }
                    }
                }
            }
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. onDestroy unregisters the
        // receiver through clearReceiver.
        ContextCompat.registerReceiver(
            this,
            broadcastCloudEdsReqReceiver,
            IntentFilter("by.peltelin.avidcard.tool.broadcastCloudRequest"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Everything above runs once per activity instance; a configuration change recreates the
        // activity and repeats it.
        Log.d(TAG, "onCreate done.")
    }

    // Loads preference defaults from preference_screen.
    private fun setupPreferences() {
        PreferenceManager.setDefaultValues(this, R.xml.preference_screen, false)
    }

    // Defaults to true when the preference has never been stored, so the PIN2 dialog shows until
    // the user turns it off.
    private fun readAlwaysShowPin2Dialog(): Boolean {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
        return sharedPreference.getBoolean(getString(R.string.pref_show_pin2_dialog), true)
    }

    // apply() writes asynchronously; a read right after still sees the new value through the
    // in-memory SharedPreferences.
    private fun saveAlwaysShowPin2Dialog(value: Boolean) {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sharedPreference.edit()
        editor.putBoolean(getString(R.string.pref_show_pin2_dialog), value)
        editor.apply()
    }

    ////
    private fun analyticsStart(mainActivity: MainActivity) {
        // Runs on a bare Default-dispatcher scope not tied to the lifecycle; logEventAppStart
        // touches the lazy firebaseAnalytics, so the instance is created on this background
        // thread.
        CoroutineScope(Dispatchers.Default).launch {
            // Obtain the FirebaseAnalytics instance.
            Log.i(TAG, "onCreate, Obtain the FirebaseAnalytics instance")
            // The instance is obtained on first use, here or by an earlier logEvent* call.
            logEventAppStart()
        }
    }

    override fun onDestroy()
    {
        // Unregistering below is required because the receiver was registered against this
        // activity's context in onCreate.
        super.onDestroy()
        Log.i(TAG, "onDestroy..")

        // clearReceiver returns null, so the field is emptied and a second call cannot unregister
        // twice.
        broadcastCloudEdsReqReceiver = clearReceiver(broadcastCloudEdsReqReceiver)

        // Clears app-level state held by toolApp when the activity goes away.
        appDialogManager.toolApp.clear()
    }

    ////
    override fun onStart()
    {
        super.onStart()
        Log.i(TAG, "onStart..")
        // Shows the changelog after DELAY_FIRST_START_MS each time the activity starts; whether it
        // appears again is left to the dialog manager.
        appDialogManager.showDelayedChangelog(appDialogManager.generateChangelogTitle(), DELAY_FIRST_START_MS)
        Log.i(TAG, "onStart: showDelayedChangelog done")
        // The update check runs on every start; a failed update flow returns through
        // onActivityResult with UPDATE_REQUEST_CODE.
        AppUpdateUtils(appDialogManager).checkForUpdateIfNeeded()
    }

    ////
    override fun onStop()
    {
        super.onStop()
        Log.i(TAG, "onStop...")
        // Clears cached PINs whenever the activity stops being visible, so a PIN entered before
        // leaving cannot be reused on return.
        AvApp.getInstance().pinStorage.clear()
    }

    ////
    override fun onPause()
    {
        // Disable NFC
        super.onPause()
        Log.i(TAG, "onPause")
        // Foreground dispatch may only be active while the activity is resumed; this pairs with
        // enableForegroundDispatch in onResume.
        nfcAdapter?.disableForegroundDispatch(this)
    }

    ////
    override fun onResume()
    {
        super.onResume()
        Log.d(TAG, "onResume, intent=$intent")
        ////
        enableForegroundDispatch(this, nfcAdapter)
        // Republishes this activity's client on toolApp each resume, since toolApp outlives
        // activity instances.
        appDialogManager.toolApp.terminalClient = this.terminalClient
        ////
        intent?.let {
            Log.i(TAG, "onResume: process $it")
            // The intent is replaced before processing so a later onResume sees "do_nothing" and
            // does not handle the same deep link or tag twice.
            clearActivityIntent()
            processIntent(view=getCurrentView(), newIntent=it)
        }
        // Card loading and the NFC check both launch their own coroutines, so neither blocks the
        // resume.
        loadSavedCard()
        checkNfcAvailable(getCurrentView())
        ////
        CoroutineScope(Dispatchers.IO).launch {
            // Suspended dialogs first
            val myDialog = getNextSuspendedDialog()
            myDialog?.let { dialog -> runOnUiThread { dialog.show(supportFragmentManager, TAG) } }
            // Saved terminal session
            if (terminalClient.isSavedSignSessionExist)
                // A sign session left over from an earlier run is resumed here, after the pending
                // dialog check.
                terminalClient.processSavedSignSession(getCurrentView())
        }

    } // onResume

    override fun onNewIntent(intent: Intent?) {
        // The PendingIntent built in enableForegroundDispatch uses FLAG_ACTIVITY_SINGLE_TOP, so
        // tags read while this activity is on top arrive here.
        super.onNewIntent(intent)
        Log.i(TAG, "onNewIntent, intent=$intent, currentFragment=$currentFragment")
        intent?.let {
            // Also replaces the stored intent, so onResume, which runs after onNewIntent, finds
            // "do_nothing" and does not process the same intent again.
            clearActivityIntent()
            processIntent(view=getCurrentView(), newIntent=it)
        }
    }

    ////
    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // Returning false for other fragments means no options menu is shown; setCurrentFragment
        // calls invalidateOptionsMenu so this is re-evaluated on each fragment change.
        if (isStartFragmentActive()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            menuInflater.inflate(R.menu.menu_main, menu)
            return true
        }
        return false
    }

    ////
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val testsEnabled = BuildConfig.DEBUG
        val cardListVisible = isCardListFragmentActive()
        val settingsVisible = isSettingsFragmentActive()
        Log.d(TAG, "onPrepareOptionsMenu: testsEnabled=$testsEnabled, cardListVisible=$cardListVisible, settingsVisible=$settingsVisible")
        return true
    }

    // Settings and share return true to consume the click; anything else, including Home/Up, falls
    // to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            R.id.action_settings -> showNewSettings()
            R.id.action_share -> shareCard()
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Receives real activity results as well as the synthetic calls made by the cloud broadcast
    // receiver in onCreate.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            Constants.UPDATE_REQUEST_CODE -> {
                // A non-OK result from the update flow is reported as an error and logged; success
                // needs no action.
                if (resultCode != RESULT_OK) {
                    val msg = "Update flow failed! Result code: $resultCode"
                    appDialogManager.reportError(Exception(msg))
                    Log.e(TAG, msg)
                }
            }
            Constants.NOTIFY_REQUEST_CODE -> {
                Log.i(TAG, "NOTIFY_REQUEST_CODE received")
            }
            Constants.REQUEST_CLOUD_ASK4PIN_ACTIVITY -> {
                Log.i(TAG, "REQUEST_CLOUD_ASK4PIN_ACTIVITY received")
                // The intent passed in is the original broadcast intent, so its DataMessage extra
                // is still available to processAuthBroadcast.
                data?.let {
                    // Обработать полученные данные
                    processAuthBroadcast(it, this)
                }
            }
            Constants.REQUEST_CLOUD_ASK4SIGN_ACTIVITY -> {
                Log.i(TAG, "REQUEST_CLOUD_ASK4SIGN_ACTIVITY received")
                data?.let {
                    // Обработать полученные данные
                    processSignBroadcast(it, this)
                }
            }
        }
    }

    ////
    private fun clearActivityIntent() {
        // Activity.intent is replaced rather than cleared, because onResume only skips processing
        // for a null intent; "do_nothing" matches no branch in processIntent.
        val i = Intent()
        i.action = "do_nothing"
        intent = i
    }

    ////
    private fun processIntent(view: View, newIntent: Intent) {
        // USER_NAME is read only for logging.
        Log.i(TAG, "processIntent: action=${newIntent.action}")
        val userName = newIntent.getStringExtra("USER_NAME")
        Log.i(TAG, "processIntent: userName=$userName")
        ////
        when(newIntent.action) {
            // A VIEW deep link is handled only when it carries data, and is processed against the
            // current card, which may be null.
            Intent.ACTION_VIEW ->
                newIntent.data?.let { d ->
                    processBOAuthUrl(view, d, appDialogManager.toolApp.cardHolder.currentCard)
                }
            // Only the TECH_DISCOVERED action reaches the card controller; any other NFC action
            // delivered here falls through the when without effect.
            TECH_DISCOVERED ->
                reactOnNFC(view, newIntent)
            "by.peltelin.avidcard.tool.broadcastCloudRequest" ->
                processServerRequest(view, newIntent)
        }
        ////
        checkIntentExtraTask(newIntent)
    }

    private fun processServerRequest(view: View, newIntent: Intent) {
        Log.i(TAG, "processServerRequest start")
    }

    ////
    private fun reactOnNFC(view: View, intent: Intent)
    {
        // The progress dialog is hidden on every tag, even when no command is waiting.
        Log.d(TAG, "reactOnNFC")
        appDialogManager.hideProgressDialog()
        // A tag with no pending command is ignored, so tapping a card without first choosing an
        // operation does nothing.
        if (nextCommand != null) {
            cardController.startNfc(view, intent)
        }
    }

    ////
    private fun enableForegroundDispatch(activity: AppCompatActivity, adapter: NfcAdapter?)
    {
        Log.d(TAG, "enableForegroundDispatch, adapter=$adapter")
        adapter?.let {

            Log.d(TAG, "enableForegroundDispatch let...")

            // The intent targets this same activity class with SINGLE_TOP, so tag intents are
            // delivered to the running instance via onNewIntent.
            val intent = Intent(activity.applicationContext, activity.javaClass)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(activity.applicationContext, 0, intent, PendingIntent.FLAG_MUTABLE)
            val filters = arrayOfNulls<IntentFilter>(1)
            // The tech list contains one entry, IsoDep, so any IsoDep tag is dispatched as
            // TECH_DISCOVERED even when it has no NDEF text payload.
            val techList = arrayOf<Array<String>>(
                arrayOf<String>(
                    IsoDep::class.java.getName()
                )
            )
            // The single filter accepts NDEF messages with a text/plain MIME type in the default
            // category.
            filters[0] = IntentFilter()
            filters[0]?.apply {
                addAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                addCategory(Intent.CATEGORY_DEFAULT)
                try {
                    addDataType("text/plain")
                } catch (ex: IntentFilter.MalformedMimeTypeException) {
                    Log.e(TAG, "Error in enableForegroundDispatch", ex)
                    // addDataType throws only for a malformed MIME string; it is rethrown
                    // unchecked, so a failure here would crash onResume.
                    throw RuntimeException(ex)
                }
            }
            // Filters and tech list together decide which tags reach this activity while it is in
            // the foreground.
            adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList)

            Log.d(TAG, "enableForegroundDispatch done.")
        }
    }

    ////
    private fun checkIntentExtraTask(intent: Intent) {
        // Only "active.card.clear" is recognised; a missing, empty or other task value is logged
        // and ignored.
        intent.extras?.let { bundle ->
            val task = bundle.getString("extra.idcardreader.task")
            Log.i(TAG, "checkIntentExtraTask, EXTRA_TASK: $task")
            if (!task.isNullOrEmpty()) {
                when(task) {
                    "active.card.clear" -> clearCurrCard()
                }
            }
        }
    }

    ////
    fun getCurrentView(maybeView: View? = null) = maybeView ?: currentFragment?.view ?: binding.root

    ////
    private fun loadSavedCard()
    {
        // Runs off the main thread on each resume, but reloads the last card only when no current
        // card is set, so an active card is never replaced here.
        CoroutineScope(Dispatchers.Default).launch {    // app start/return
            if (appDialogManager.toolApp.cardHolder.currentCard==null)
                appDialogManager.toolApp.reloadLastCard(LoadSavedCardAction(this@MainActivity))
        }
    }

    ////
    private fun returnBackToFragment(): Boolean {
        navController.popBackStack()
        return true
    }

    ////
    private fun showCards(): Boolean {
        showSecondFragment()
        return true
    }

    ////
    private fun showNewSettings(): Boolean {
        // Returns true so onOptionsItemSelected reports the settings click as handled.
        showNewSettingFragment()
        return true
    }

    ////
    private fun shareCard(): Boolean {
        // Sharing happens only for a current card with isCompleted; otherwise nothing is shown,
        // yet true is still returned so the menu click counts as handled.
        val card = appDialogManager.toolApp.cardHolder.currentCard
        if (card != null && card.isCompleted) {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                val sb = StringBuilder()
                val split = card.nameRu?.split(' ')
                // The Russian name is split on single spaces and the first three parts are joined;
                // missing parts print as "null", e.g. "A B" gives "A B null", and a null nameRu
                // gives "null null null".
                sb.append("${split?.getOrNull(0)} ${split?.getOrNull(1)} ${split?.getOrNull(2)}")
                sb.append('\n')
                ////
                sb.append("Идентификационный номер: ${card.lich}")
                sb.append('\n')
                ////
                val doc = card.document
                // The document type code maps to a descriptive label; a null document or any other
                // code gets the fallback label.
                val docType = when (doc?.type) {
                    "ID" -> "Идентификационная карта РБ"
                    "IF" -> "Вид на жительство иностранца РБ"
                    "IX" -> "Вид на жительство лица без граждантства РБ"
                    else -> "Иное"
                }
                ////
                sb.append("Документ: $docType")
                sb.append('\n')
                sb.append("Номер: ${doc?.serialNumber}")
                sb.append('\n')
                sb.append("Дата выдачи: ${doc?.dateOfIssuanceStr}")
                sb.append('\n')
                sb.append("Выдан (код органа): ${doc?.issuanceBoard}")
                sb.append('\n')
                sb.append("Срок действия до:  ${doc?.dateOfExpiryStr}")
                sb.append('\n')
                ////
                putExtra(Intent.EXTRA_TEXT, sb.toString())
                // The text goes out as plain text through a chooser with no title, letting the
                // user pick the receiving app.
                type = "text/plain"
            }
            ////
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }
        ////
        return true
    }

    ////
    override fun startAddingCard(source: String, view: View?, savedPIN: PIN?, requireCan: Boolean) {
        // Asks for PIN1 and optionally CAN, then arms a DiscoverCommand and waits for a tap;
        // source is carried into the repeater.
        Log.d(TAG, "startAddingCard[$source]")
        val opTitle = getString(R.string.card_op_load)
        appDialogManager.showPinMulTypeDialog(this, opTitle, PinTypes.loginTypes, savedPIN, requireCan, object : PinsReceiver {
            override fun cancel() {
                // Closing the PIN dialog clears any armed command so a later tap is ignored.
                nextCommand = null
            }

            override fun receivePINs(pin: PIN, secondPin: PIN?) {
                // secondPin is passed as the CAN and may be null; the repeater gets the same PIN
                // so it can retry the operation.
                nextCommand = DiscoverCommand(
                    pin, can = secondPin,
                    commandRepeater = StartAddingCardRepeater(this@MainActivity, source, view = view, pin)
                )
                val sequence = "Приложите карту для сохранения в памяти смартфона"
                val operationTitle = this@MainActivity.getString(R.string.useCard)
                // The positional arguments after the title and message are passed unchanged to
                // ProgressParameters; the cancel listener disarms the command and also calls the
                // receiver's cancel.
                val parameters = ProgressViewer.ProgressParameters(title = operationTitle, message = sequence, 0, false, true)
                appDialogManager.showProgressDialog(this@MainActivity, parameters, null) {
                    nextCommand = null
                    cancel()
                }
            }
        })
    }

    ////
    override fun onSupportNavigateUp(): Boolean {
        // Looks the NavController up again from the layout rather than using the field; the
        // superclass handles Up when navigation cannot go back.
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    ////
    //// HostActor
    ////

    override var alwaysShowPin2Dialog: Boolean
        get() = readAlwaysShowPin2Dialog()
        set(f) {
            // Every read and write goes through default SharedPreferences, so the value persists
            // across restarts and there is no in-memory copy to keep in sync.
            saveAlwaysShowPin2Dialog(f)
        }

    ////
    override fun showProgress(progressParameters: ProgressViewer.ProgressParameters, cancelListener: View.OnClickListener?) {
        // Passes null where the other callers of showProgressDialog also pass null, plus the
        // caller's cancel listener.
        appDialogManager.showProgressDialog(this, progressParameters, null, cancelListener)
    }

    override fun hideProgress(status: Boolean, result: String?) {
        // The dialog is hidden first. On success, the card view is refreshed after PROGRESS_WAIT
        // (750 ms) on a background coroutine, and any non-blank result text is shown as a message.
        appDialogManager.hideProgressDialog()
        if (status) {
            CoroutineScope(Dispatchers.Default).launch {
                delay(PROGRESS_WAIT)
                showCurrentCard()
            }
        }
        if (!result.isNullOrBlank()) {
            appDialogManager.showMessage(getCurrentView(), result, null, 0)
        }
    }

////
    ////
    private fun showStartFragment() {
        // Each navigate helper skips navigation when the target fragment is already current and
        // posts to the UI thread, so it can be called from coroutines.
        if (currentFragment !is StartFragment) {
            runOnUiThread {
                navController.navigate(R.id.action_Fragment_to_FirstFragment)
            }
        }
    }

    ////
    private fun showSecondFragment() {
        if (currentFragment !is CardListFragment) {
            runOnUiThread {
                navController.navigate(R.id.action_Fragment_to_SecondFragment)
            }
        }
    }

    ////
    private fun showSettingFragment() {
        if (currentFragment !is SettingsFragment) {
            runOnUiThread {
                navController.navigate(R.id.action_Fragment_to_SettingsFragment)
            }
        }
    }

    private fun showNewSettingFragment() {
        // Uses the action defined from FirstFragment, so it is expected to run while StartFragment
        // is current, which is the only time the options menu exists.
        if (currentFragment !is NewSettingsFragment) {
            runOnUiThread {
                navController.navigate(R.id.action_FirstFragment_to_NewSettingsFragment)
            }
        }
    }

    ////
    private fun isStartFragmentActive(): Boolean {
        return (currentFragment is StartFragment)
    }

    ////
    private fun isCardListFragmentActive(): Boolean {
        return (currentFragment is CardListFragment)
    }

    ////
    private fun isSettingsFragmentActive(): Boolean {
        return (currentFragment is SettingsFragment)
    }

    ////
    //// PinUnlockReceiver
    ////
    override fun receiveUnlockPIN(card: Card?, authPin: PIN, newPin: PIN) {
        // Arms an UnlockPinCommand for the card's serial (null when no card is known) and shows a
        // wait dialog; the title depends on whether PIN1 or PIN2 is unlocked, with "?" for any
        // other type.
        Log.i(TAG, "receiveUnlockPIN: card=]$card, pinType=${newPin.pinType}")
        ////
        nextCommand = UnlockPinCommand(authPin, newPin, card?.serial, null)
        ////
        val dtl = card?.getNameLocalized(this)
        val operationTitle = when(newPin.pinType) {
            PinType.PIN1 -> getString(R.string.card_op_unlock_pin1)
            PinType.PIN2 -> getString(R.string.card_op_unlock_pin2)
            else -> "?"
        }
        val sequence = getString(R.string.card_wait_title_f, operationTitle)
        // With a known card the message names it; with a null card a generic "load card" message
        // is used instead.
        val sequenceMessage = dtl?.let { getString(R.string.card_wait_message_f, dtl) } ?: getString(R.string.card_wait_message_to_load)
        val parameters = ProgressViewer.ProgressParameters(sequence, sequenceMessage)
        // Cancelling the wait dialog disarms the command and calls this activity's own empty
        // cancel.
        appDialogManager.showProgressDialog(this, parameters, null) {
            ////
            nextCommand = null
            cancel()
        }
    }

    // Same pattern as receiveUnlockPIN, but arms a ChangePinCommand and picks change-PIN titles.
    override fun receiveChangePIN(card: Card?, authPin: PIN, pin2Change: PIN2Change) {
        Log.i(TAG, "receiveChangePIN: card=]$card, pinType=${pin2Change.pinType}")
        ////
        nextCommand = ChangePinCommand(authPin, pin2Change, card?.serial, null)
        ////
        val dtl = card?.getNameLocalized(this)
        val operationTitle = when(pin2Change.pinType) {
            PinType.PIN1 -> getString(R.string.card_op_change_pin1)
            PinType.PIN2 -> getString(R.string.card_op_change_pin2)
            else -> "?"
        }
        val sequence = getString(R.string.card_wait_title_f, operationTitle)
        val sequenceMessage = dtl?.let { getString(R.string.card_wait_message_f, dtl) } ?: getString(R.string.card_wait_message_to_load)
        val parameters = ProgressViewer.ProgressParameters(sequence, sequenceMessage)
        appDialogManager.showProgressDialog(this, parameters, null) {
            ////
            nextCommand = null
            cancel()
        }
    }

    ////
    override suspend fun clearAllCards() {
        // Deletes all rows from the database, then resets the in-memory card state and the stored
        // cardId, in that order, so the UI refresh in clearCurrCard sees no card.
        Log.i(TAG, "clearAllCards")
        appDialogManager.toolApp.database.repository().clearAllCards()
        appDialogManager.toolApp.clearCardState()
        clearCurrCard()
    }

    ////
    override fun onCardCleared(card: Card?) {
        // Refreshes whichever fragment shows the card; with the card now cleared, showCurrentCard
        // receives null.
        showCurrentCard()
    }

    ////
    override fun onCardAdded(card: Card) {
        // Logs the activation event when a card is added.
        logEventCardActivated(card)
    }

    ////
    override fun onNewSignature(session: DetachedSession) {
        // The title is formatted with toolApp.title, which onCreate stores, so it must run after
        // onCreate.
        notificator.createSignNotification(
            title = getString(R.string.sign_notify_title_f, appDialogManager.toolApp.title),
            message = getString(R.string.sign_notify_content))
    }

    ////
    override fun scanQrCode(view: View, card: Card?) {
        // Records whether the scan targets a new card: processBOAuthUrl then reads the tapped card
        // directly instead of selecting a saved one.
        isAnotherCard = (card == null)
        startScanner()
    }

    ////
    override fun scanQrCodeWith(view: View, card: Card) {
        // Leaves isAnotherCard as it was set by earlier calls.
        startScanner()
    }

    ////
    override fun showCardInfoDialog(view: View, card: Card) {
        val displayRectangle = Rect()
        // The visible display frame excludes system bars; the dialog uses this rectangle for its
        // size.
        window.decorView.getWindowVisibleDisplayFrame(displayRectangle)
        appDialogManager.showCardInfoDialog(view, displayRectangle, card)
    }

    ////
    override fun showManageMenu(view: View, card: Card) {
        // Builds the per-card popup. Delete is hidden unless the card is saved in the database,
        // and every action returns true to consume the click.
        val isDbCard = card.isDbSaved
        val wrapper = ContextThemeWrapper(this, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, view)
        popup.menuInflater.inflate(R.menu.menu_card_manage, popup.menu)
        // Only cards saved in the database can be deleted
        popup.menu.findItem(R.id.action_delete_card).isVisible = isDbCard
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_card_info -> {
                    showCardInfoDialog(view, card)
                    true
                }
                R.id.action_change_pin1 -> showChangePin1(card)
                R.id.action_change_pin2 -> showChangePin2(card)
                R.id.action_delete_card -> showDeleteCard(card)
                R.id.action_unlock_pin1 -> showUnlockPin1(card)
                R.id.action_unlock_pin2 -> showUnlockPin2(card)
                else -> onOptionsItemSelected(item)
            }
        }
        popup.show()
    }

    ////
    override fun showAnyCardMenu(view: View) {
        // The same PIN actions as showManageMenu, but with a null card, so the command targets
        // whichever card is tapped.
        val wrapper = ContextThemeWrapper(this, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, view)
        popup.menuInflater.inflate(R.menu.menu_any_card_manage, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_change_pin1 -> showChangePin1(null)
                R.id.action_change_pin2 -> showChangePin2(null)
                R.id.action_unlock_pin1 -> showUnlockPin1(null)
                R.id.action_unlock_pin2 -> showUnlockPin2(null)
                else -> onOptionsItemSelected(item)
            }
        }
        popup.show()
    }

    ////
    override fun activate(view: View, card: Card) {
        // Makes the card current, then returns to StartFragment unless it is already showing.
        appDialogManager.toolApp.cardHolder.setCurrentCard(card)
        showStartFragment()
    }

    ////
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                // getOrNull(0) treats an empty result array, which the system can deliver when the
                // request is interrupted, as a denial.
                if ((grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED)) startScanner()
                else Toast.makeText(this, getString(R.string.error_camera_permission_not_granted), Toast.LENGTH_LONG).show()
            }
        }
    }

////

    fun readCardToProceed(source: String, view: View, savedPIN: PIN?, url: Uri, requireCan: Boolean = false) {
        // Asks for PIN1 and optional CAN and arms a ReadToProcessCommand; the card receiver and
        // the repeater both keep the URL, so the data read can be used for it and the step can be
        // retried.
        Log.d(TAG, "readCardToProceed[$source]")
        val opTitle = getString(R.string.card_op_read)
        appDialogManager.showPinMulTypeDialog(this, opTitle, PinTypes.loginTypes, savedPIN, requireCan, object : PinsReceiver {
            override fun cancel() {
                nextCommand = null
            }

            override fun receivePINs(pin: PIN, secondPin: PIN?) {
                nextCommand = ReadToProcessCommand(pin, can = secondPin,
                    commandRepeater = ReadCardToProceedRepeater(this@MainActivity, source,  view, pin, url),
                    cardReceiver = ReadCardToProceedReceiver(this@MainActivity, view, url, pin) )
                val sequence = getString(R.string.card_wait_title_f, getString(R.string.card_op_read))
                val sequenceMessage = getString(R.string.useCard)
                val parameters = ProgressViewer.ProgressParameters(sequence, sequenceMessage, 0, false, true)
                // The cancel listener disarms the command and ends the PIN dialog.
                appDialogManager.showProgressDialog(this@MainActivity, parameters, null) {
                    nextCommand = null
                    cancel()
                }
            }
        })
    }

    ////
    fun readCardToProceedSign(source: String, view: View, url: Uri) {
        // The terminal sign dialog collects two PINs; authAndSignExt runs immediately rather than
        // arming nextCommand.
        Log.d(TAG, "readCardToProceedSign[$source]")
        appDialogManager.showTerminalSignExtDialog(
            this, parameters = null, object : PinsReceiver {
            override fun cancel() {
                nextCommand = null
            }

            override fun receivePINs(pin: PIN, secondPin: PIN?) {
                terminalClient.authAndSignExt(
                    view = view, url,
                    pin, requireNotNull(secondPin),
                    ReadCardToProceedSignRetry(this@MainActivity, source, view, url = url)
                )
            }
        }
        )
    }

    // The show* helpers return true so popup menu listeners can return them directly as "handled".
    fun showChangePin1(card: Card?): Boolean {
        appDialogManager.showPin1ChangeDialog(this, card, this)
        return true
    }

    fun showChangePin2(card: Card?): Boolean {
        appDialogManager.showPin2ChangeDialog(this, card, this)
        return true
    }

    fun showUnlockPin1(card: Card?): Boolean {
        appDialogManager.showPin1UnlockDialog(this, card, this)
        return true
    }

    fun showUnlockPin2(card: Card?): Boolean {
        appDialogManager.showPin2UnlockDialog(this, card, this)
        return true
    }

    // Always requests CAN; the PIN dialog starts empty because no saved PIN is passed.
    fun showCanAuth() {
        val opTitle = getString(R.string.card_op_load)
        appDialogManager.showPinMulTypeDialog(this, opTitle, PinTypes.loginTypes, null, requestCan = true, object : PinsReceiver {
            override fun cancel() {
                nextCommand = null
            }

            override fun receivePINs(pin: PIN, secondPin: PIN?) {
                // The command type is AuthByCan and requireNotNull makes a missing CAN fail fast
                // with IllegalArgumentException.
                nextCommand = AuthByPinCanCommand(CommandType.AuthByCan, pin1 = pin, can = requireNotNull(secondPin), ShowCanAuthRepeater(this@MainActivity))
                val sequence = getString(R.string.card_wait_title_f, getString(R.string.authentication))
                val sequenceMessage = getString(R.string.card_wait_message_to_load)
                val parameters = ProgressViewer.ProgressParameters(sequence, sequenceMessage, 0, false, true)
                appDialogManager.showProgressDialog(this@MainActivity, parameters, null) {
                    nextCommand = null
                    cancel()
                }
            }
        })
    }

    ////

    fun showDeleteCard(card: Card): Boolean {
        // Deletion starts only after the user confirms in the dialog; cancel does nothing.
        this.appDialogManager.showDeleteCardDialog(this, card, object : CardReceiver {
            override fun cancel() {}
            override fun receiveCard(card: Card) {
                CoroutineScope(Dispatchers.IO).launch {
                    deleteCard(card)
                }
            }
        })
        return true
    }

    // Deletes the row on an IO coroutine, then clears the current card and its stored id,
    // whichever card was active.
    private fun deleteCard(card: Card) {
        CoroutineScope(Dispatchers.IO).launch {
            val rep = appDialogManager.toolApp.database.repository()
            rep.delete(card)
            clearCurrCard()
        }
    }

    // Routes a link either to a sign flow or to a read flow. When isAnotherCard is set, no saved
    // card is consulted; otherwise a card is chosen first on an IO coroutine, because selectCard
    // queries the database.
    fun processBOAuthUrl(view: View, url: Uri, card: Card?) {
        Log.d(TAG, "processBOAuthUrl: START for URI=$url, card.sn=${card?.serial} isAnotherCard=$isAnotherCard")
        if (isAnotherCard) {
            // isSignRequest decides between the two-PIN terminal signing dialog and the PIN/CAN
            // read flow.
            if (terminalClient.isSignRequest(url)) {
                readCardToProceedSign(source = "processBOAuthUrlSign", view = view, url = url)
            } else {
                readCardToProceed(source = "processBOAuthUrl", view = view, null, url = url)
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                val taskTitle = getString(R.string.select_card_title_link)
                selectCard(view, taskTitle = taskTitle, card, object : AnyCardReceiver {
                    override fun receiveCard(card: Card) {
                        if (BuildConfig.DEBUG) Log.i("MainActivity", "processBOAuthUrl: selectCard -> active=$card")
                        // The chosen card becomes current before the PIN dialog opens, so the
                        // following flow works on that card.
                        activate(view, card)
                        if (terminalClient.isSignRequest(url)) {
                            readCardToProceedSign(source = "processBOAuthUrlSign", view = view, url = url)
                        } else {
                            readCardToProceed(source = "processBOAuthUrlCd", view = view, savedPIN = null, url = url, requireCan = false)
                        }
                    }
                    override fun receiveNoCard() {
                        // With no card available at all, the user is sent to the QR scanner with
                        // isAnotherCard set to true.
                        scanQrCode(view, null)
                    }
                })
           }
        }
    }

    // Resolution order: the passed card, then the current card, then the database. E.g. card=null,
    // no current card, 1 row: that row is used; 0 rows: receiveNoCard; 3 rows: a selection dialog
    // is shown and the method returns, leaving the answer to that dialog.
    override fun selectCard(view: View, taskTitle: String, card: Card?, anyCardReceiver: AnyCardReceiver) {
        var c = card ?: appDialogManager.toolApp.cardHolder.currentCard
        if (c==null) {
            val r = appDialogManager.toolApp.database.repository()
            when(r.cardCount){
                0 -> {}
                // loadAll is called only after cardCount reported exactly one card, so index 0
                // exists unless rows change in between.
                1 -> c = r.loadAll()[0]
                else -> { appDialogManager.showSelectCardDialog(this, taskTitle, r.loadAll(), anyCardReceiver); return }
            }
        }
        if (c==null) {
            anyCardReceiver.receiveNoCard()
        } else {
            anyCardReceiver.receiveCard(c)
        }
    }

    ////
    lateinit var terminalClient: TerminalClient
    // Backs the ProgressHolder overrides at the end of the class.
    private val progressHoldingCarry = ProgressHoldingCarry()

    private fun startScanner()
    {
        // With camera permission granted, navigation to ScanFragment runs on the UI thread;
        // otherwise the permission is requested and onRequestPermissionsResult retries
        // startScanner when it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED)
        {
            runOnUiThread {
                navController.navigate(R.id.action_Fragment_to_ScanFragment)
            }
        } else {
            val permissions = arrayOf(Manifest.permission.CAMERA)
            requestPermissions(permissions, CAMERA_REQUEST_CODE)
        }
    }

    private fun startScanner_old(view: View, card: Card?)
    {
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()

        val scanner: GmsBarcodeScanner = GmsBarcodeScanning.getClient(this, options)

        val task: Task<Barcode> = scanner.startScan()
        task.addOnSuccessListener { barcode ->
            val data = barcode.rawValue // QR result
            processQrLink(getCurrentView(view), data, card)
        }
        task.addOnFailureListener { e ->
            appDialogManager.showToast(getScannerErrorMessage(e as MlKitException))
        }
    }

    ////

    private fun processQrLink(view: View, barcodeValue: String?, card: Card?) {
        if (barcodeValue != null) {
            Log.i(TAG, "BARCODE: $barcodeValue")
            if (barcodeValue.startsWith("boauth2://")) {
                sendActivityQrLink(barcodeValue, card)
            } else {
                appDialogManager.showToast(getString(R.string.error_unknown_barcode))
            }
        }
    }

    ////
    private fun sendActivityQrLink(uri: String, card: Card?) {
        appDialogManager.openUrl(getCurrentView(), uri)
    }

    ////
    private fun getScannerErrorMessage(e: MlKitException): String {
        // Maps the three known scanner error codes to specific messages; any other code formats
        // the exception itself into the default message.
        return when (e.errorCode) {
            MlKitException.CODE_SCANNER_CANCELLED -> getString(R.string.error_scanner_cancelled)
            MlKitException.CODE_SCANNER_CAMERA_PERMISSION_NOT_GRANTED -> getString(R.string.error_camera_permission_not_granted)
            MlKitException.CODE_SCANNER_APP_NAME_UNAVAILABLE -> getString(R.string.error_app_name_unavailable)
            else -> getString(R.string.error_default_message, e)
        }
    }

    ////
    override fun cancel() {
    }

    ////
    override fun tick(pin: PIN, cardSerial: String, seconds: Int) {
        // Callback from the PIN timer; each tick is moved to the UI thread because it updates
        // fragment views.
        Log.d(TAG, "tick, seconds=$seconds")
        runOnUiThread {
            showPinCacheStatus(pin, seconds)
        }
    }

    ////
    override fun lost(pin: PIN, cardSerial: String) {
        // Fired when a cached PIN expires or is dropped; the indicator is cleared on the UI
        // thread.
        Log.d(TAG, "lost!")
        runOnUiThread {
            hidePinCacheStatus(pin)
        }
    }

    ////
    private fun showPinCacheStatus(pin: PIN, seconds: Int)
    {
        // Show PIN cache usage time indicator
        val changeStatus = when(pin.pinType) {
            // The countdown text depends on the PIN type; other types produce an empty string,
            // which blanks the indicator.
            PinType.PIN1 -> getString(R.string.pin1_cache_msg_f, seconds)
            PinType.PIN2 -> getString(R.string.pin2_cache_msg_f, seconds)
            else -> ""
        }
        // Only StartFragment shows the countdown; ticks arriving while another fragment is current
        // are logged and dropped.
        if (currentFragment is StartFragment) {
            Log.d(TAG, "tick:showStatusChange($changeStatus)")
            (currentFragment as StartFragment).showStatusChangeOnUI(changeStatus)
        } else {
            Log.d(TAG, "tick:showStatusChange($changeStatus) - wrong fragment")
        }
    }

    ////
    private fun hidePinCacheStatus(pin: PIN)
    {
        // Clear PIN cache usage time indicator
        if (currentFragment is StartFragment) {
            // Clears the indicator by sending an empty string to the same UI method that tick
            // uses.
            Log.d(TAG, "tick:showStatusChange('')")
            (currentFragment as StartFragment).showStatusChangeOnUI("")
        } else {
            Log.d(TAG, "tick:hidePinCacheStatus - wrong fragment")
        }
    }

    ////
    private fun clearCurrCard(): Boolean {
        // Clears the in-memory card state, removes the stored cardId and refreshes the UI; returns
        // true so it can serve as a menu handler.
        Log.i(TAG, "clearCurrCard")
        appDialogManager.toolApp.clearCardState()
        getSharedPreferences("AvApp", MODE_PRIVATE).edit().remove("cardId").apply() // or onResume loads it again
        showCurrentCard()
        return true
    }

    ////
    fun showCurrentCard() {
        // Pushes the current card, possibly null, to StartFragment, or asks NewSettingsFragment to
        // redraw; other fragments are not updated.
        val card = appDialogManager.toolApp.cardHolder.currentCard
        Log.i(TAG, "showCurrentCard: currentFragment=$currentFragment, card=$card")
        when(val cf = currentFragment) {
            is StartFragment -> cf.showCurrentCard(card)
            is NewSettingsFragment -> cf.updateUI()
        }
        // Every refresh with a card logs "idcard_activate", so the event fires on each display,
        // not only on first activation.
        card?.let { logEventCardActivated(it) }
    }

    ////
    private fun exitApp(): Boolean {
        finishAndRemoveTask()
        return true
    }

////
    private fun testScanner(): Boolean {
        if (BuildConfig.DEBUG) startScannerTest(getCurrentView())
        return true
    }

    ////
    private fun startScannerTest(view: View) {
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()

        val scanner: GmsBarcodeScanner = GmsBarcodeScanning.getClient(this, options)

        val task: Task<Barcode> = scanner.startScan()
        task.addOnSuccessListener { barcode ->
            ////
            //// QR result
            ////
            val data = barcode.rawValue
            appDialogManager.showMessage(view, "QR: $data")
        }
        task.addOnFailureListener { e ->
            appDialogManager.showMessage(view, getScannerErrorMessage(e as MlKitException))
        }
    }

    ////
    private fun testSelectDialog(): Boolean {
        if (BuildConfig.DEBUG) testSelectCardDialog()
        return true
    }

    ////
    private fun testSelectCardDialog() {
        CoroutineScope(Dispatchers.IO).launch {
            val rep = appDialogManager.toolApp.database.repository()
            appDialogManager.showSelectCardDialog(this@MainActivity, "Test dialog to select card", rep.loadAll(), ActivityTestSelectCardReceiver())
        }
    }

    ////
    private fun testLoginDialog(): Boolean {
        if (BuildConfig.DEBUG) testLoginPinDialog()
        return true
    }

    ////
    private fun testMulLoginDialog(): Boolean {
        if (BuildConfig.DEBUG) testMulLoginPinDialog()
        return true
    }

    ////
    private fun testMulLoginPinDialog() {
        appDialogManager.showPinMulTypeDialog(this, "test", PinTypes(PinType.PIN1, PinType.PUK), null, requestCan = false, ActivityTestMulLoginPinReceiver())
    }

    ////
    private fun testLoginPinDialog() {
        appDialogManager.showPin1Dialog(this, ActivityTestLoginPinReceiver())
    }

    ////
    private class ActivityTestSelectCardReceiver: CardReceiver {
        override fun receiveCard(card: Card) {
            if (BuildConfig.DEBUG) Log.d(TAG, "ActivityTestSelectCardReceiver.receive: $card")
        }
        override fun cancel() {
        }
    }

    ////
    private class ActivityTestLoginPinReceiver: PinReceiver {
        override fun cancel() {
        }
        override fun receivePIN(pin: PIN) {
            if (BuildConfig.DEBUG) Log.d(TAG, "ActivityTestLoginPinReceiver.receive")
        }
    }

    ////
    private class ActivityTestMulLoginPinReceiver: PinsReceiver {
        override fun cancel() {
        }
        override fun receivePINs(pin1: PIN, pin2: PIN?) {
            if (BuildConfig.DEBUG) Log.d(TAG, "ActivityTestMulLoginPinReceiver.receive")
        }
    }

    ////
    override fun logEventAppStart() {
        // APP_OPEN is sent with an empty bundle.
        val event = FirebaseAnalytics.Event.APP_OPEN
        val bundle = Bundle()
        firebaseAnalytics.logEvent(event, bundle)
        Log.i(TAG, "FirebaseAnalytics: log APP_OPEN")
    }

    ////
    override fun logEventCardRegistered(card: Card) {
        // The bundle holds only a fixed item id and name; no field of the card is sent.
        val event = "idcard_load"
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "A0002")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"ID_Card")
        firebaseAnalytics.logEvent(event, bundle)
        Log.i(TAG, "FirebaseAnalytics: log $event")
    }

    ////
    override fun logEventCardActivated(card: Card) {
        // Same fixed item name as the registration event, with a different item id, so the two
        // events can be told apart.
        val event = "idcard_activate"
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "A0003")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"ID_Card")
        firebaseAnalytics.logEvent(event, bundle)
        Log.i(TAG, "FirebaseAnalytics: log $event")
    }

////

    override fun showPushMessage(messageBody: String, messageTitle: String) {
        // An empty title falls back to the default push title, e.g. title "" and body "Hi" give
        // "<default title>: Hi"; the message is posted to the main thread with no view.
        val title = if (messageTitle.isEmpty()) getString(R.string.push_message_def_title) else messageTitle
        val message = "$title: $messageBody"
        appDialogManager.showMessageOnMainThread(null, message, null, 0)
    }

    // Shows the message against the current fragment's view, or the root view when no fragment
    // view exists.
    fun showMessageDialog(message: String, isError: Boolean, listener: View.OnClickListener? = null) =
        appDialogManager.showMessage(getCurrentView(), message, listener, isError = isError)

////
    private fun clearReceiver(receiver: BroadcastReceiver?): BroadcastReceiver? {
        // A null receiver is skipped; the function always returns null so the caller can clear its
        // field in one assignment.
        receiver?.let {
            unregisterReceiver(receiver)
        }
        return null
    }

    // Launches the three-argument processAuthBroadcast on the Default dispatcher, passing this
    // activity and the lifecycle owner; the name is resolved to that overload by its argument
    // count.
    private fun processAuthBroadcast(intent: Intent, lifecycleOwner: LifecycleOwner) {
        CoroutineScope(Dispatchers.Default).launch {
            processAuthBroadcast(intent, this@MainActivity, lifecycleOwner)
        }
    }

    // Same pattern as processAuthBroadcast, for sign requests.
    private fun processSignBroadcast(intent: Intent, lifecycleOwner: LifecycleOwner) {
        CoroutineScope(Dispatchers.Default).launch {
            processSignBroadcast(intent, this@MainActivity, lifecycleOwner)
        }
    }

    // NFC state changes are forwarded only to StartFragment; other fragments ignore them.
    override fun nfcOff() {
        val cf = currentFragment
        if (cf is StartFragment) cf.nfcOff()
    }

    override fun nfcOn() {
        val cf = currentFragment
        if (cf is StartFragment) cf.nfcOn()
    }

    ////
    private fun checkNfcAvailable(view: View) {
        // Checks NFC on a background coroutine at each resume. The when covers all three states,
        // and only a disabled or missing adapter produces a message.
        CoroutineScope(Dispatchers.Default).launch {
            val nfc = CardUtils.checkNfcAvailable(applicationContext)
            Log.i(TAG, "checkNfc: $nfc")
            val mes = when (nfc) {
                CardUtils.NfcState.NFC_OK -> ""
                CardUtils.NfcState.NFC_DISABLED -> getString(R.string.err_nfc_disabled)
                CardUtils.NfcState.NFC_NOT_AVAIL -> getString(R.string.err_nfc_not_avail)
            }
            ////
            if (mes.isNotEmpty()) appDialogManager.showMessage(view, mes, { Log.i(TAG, "checkNfc - ok from user on $nfc") }, 0, true)
        }
    }

////

    override fun decodedResult(text: String) {
        // Unlike the bare CoroutineScope launches elsewhere, lifecycleScope is cancelled when the
        // activity is destroyed, so scanned text is not processed after that.
        lifecycleScope.launch {
            decodedResultCoroutine(text)
        }
    }

////////// hold progress dialog

    override fun clearDialog() {
        // The three ProgressHolder methods delegate to progressHoldingCarry, which keeps the
        // progress dialog between operations.
        progressHoldingCarry.clearDialog()
    }

    override fun extractProgressDialog(operation: (ProgressDialog?) -> Unit) {
        // The operation receives the held dialog, which may be null when none is held.
        progressHoldingCarry.extractProgressDialog(operation)
    }

    override fun replaceProgressDialog(progressDialog: ProgressDialog, params: ProgressViewer.ProgressParameters) {
        // Replaces the held dialog and its parameters.
        progressHoldingCarry.replaceProgressDialog(progressDialog, params)
    }

}
