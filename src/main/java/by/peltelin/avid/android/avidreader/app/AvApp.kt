/*
 * Acts as the process-wide application object: onCreate publishes it through the companion
 * instance, builds the status, push, card-holder and HCE objects, then starts background
 * coroutines that set up HCE and fetch the Firebase installation ID. Card events from the holder
 * change the app status and save the last card serial, which reloadLastCard later uses to restore
 * the card from the database. Two preference stores are used: a private file named by TAG for the
 * app ID, last card ID and save-PIN flag, and the default preferences for the account number and
 * the Base64-encoded PIN bytes and IVs. Any member that touches a lateinit field needs onCreate to
 * have run first.
 */
package by.peltelin.avid.android.avidreader.app

import android.app.Activity
import android.app.Application
import android.util.Base64
import android.util.Log
import androidx.preference.PreferenceManager
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.db.AppDatabase
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.CardHolder
import by.peltelin.avid.android.avidreader.intf.CardEventListener
import by.peltelin.avid.android.avidreader.push.PusherManager
import by.peltelin.avid.android.avidreader.security.PinTimeStorage
import by.peltelin.avid.android.avidreader.terminal.TerminalClient
import by.peltelin.avid.android.avidreader.terminal.TerminalResource
import by.peltelin.avid.android.avidreader.ui.BaseActivity
import by.peltelin.avid.android.avidreader.util.AndroidDeviceIdentifier
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Main application singleton wrapper.
 * Holds global application state: terminal client, card holder, hce manager, crashlytics reporter etc.
 */

class AvApp : Application() {
    var title: String? = null
    private var _terminalResource: TerminalResource? = null
    private var _appID: String? = null /* read or generated once, on first access */

    companion object {
        /**
         * Assigned only in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AvApp
            private set

        /**
         * Renamed for the JVM so this function does not clash with the getInstance getter
         * generated for the instance property.
         */
        @JvmName("requireInstance")
        fun getInstance(): AvApp = instance
        private const val TAG = "AvApp"

        /**
         * Preference keys in the default shared preferences; each PIN is stored with its IV under
         * a separate key.
         */
        private const val KEY_PIN1 = "enc_pin1"
        private const val KEY_PIN2 = "enc_pin2"
        private const val KEY_PIN1_IV = "enc_pin1_iv"
        private const val KEY_PIN2_IV = "enc_pin2_iv"

        /**
         * Used both as the initial delay and as the pause before each FirebaseApp availability
         * check.
         */
        private const val FIREBASE_WAIT_MS = 250L
    }

    /**
     * Stays empty until the installation ID task succeeds.
     */
    private var _firebaseId: String = ""

    private var _terminalClient: TerminalClient? = null
    val pinStorage = PinTimeStorage()

    lateinit var pusherManager: PusherManager
        private set

    // поддержка канала Firebase.
    val firebaseId: String
        get() = _firebaseId


    var terminalClient: TerminalClient?
        get() = _terminalClient
        set(client) {
            _terminalClient = client
        }

    /**
     * Implements singleton pattern for TerminalResource class.
     */
    @get:Synchronized
    val terminalResource: TerminalResource
        get() {
            // Built lazily on first access; the synchronized getter keeps concurrent callers from
            // creating two instances.
            if (_terminalResource == null) {
                _terminalResource = TerminalResource(applicationContext)
            }
            return _terminalResource!!
        }

    /**
     * Returns the application database.
     */
    val database: AppDatabase
        get() = AppDatabase.getDatabase(applicationContext)

    /**
     * Holds currently active card information.
     */
    lateinit var cardHolder: CardHolder
        private set

    /**
     * Supports HCE mode.
     */
    lateinit var hceManager: HceManager
        private set

    /**
     * Holds current application status.
     */
    lateinit var appStatus: AvAppStatus
        private set

    var verName: String? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate...")
        instance = this

        // Created before the card holder because the listener below reads and writes appStatus.
        appStatus = AvAppStatus(this)
        pusherManager = PusherManager(this)

        cardHolder = CardHolder(object : CardEventListener {
            override fun onCardAdded(card: Card) {
                // Save last scanned card
                card.serial?.let {
                    saveLastCardId(it)
                    // Switches to IDLE only from a no-card status, so any other status is left as
                    // it is.
                    if (appStatus.status.isNoCardStatus())
                        appStatus.status = AvAppStatus.StatusExt(AvAppStatus.Status.IDLE) // Go to IDLE status
                }
            }

            override fun onCardCleared(card: Card?) {
                refreshCardStatusCleared()
            }
        })

        // Assigns the field at once, while setup runs later on a background coroutine, so callers
        // may see a manager that is not yet set up.
        setupHceManager(HceManager(this))

        setupFirebaseId()
    }

    override fun onTerminate() {
        Log.d(TAG, "onTerminate...")
        super.onTerminate()
    }

    private fun setupHceManager(hceManager: HceManager) {
        this.hceManager = hceManager // настройка выполняется асинхронно.
        CoroutineScope(Dispatchers.Default).launch {
            hceManager.setup()
        }
    }

    private fun setupFirebaseId() {
        CoroutineScope(Dispatchers.Default).launch {
            // Runs on Dispatchers.Default, so onCreate returns before Firebase is touched.
            delay(FIREBASE_WAIT_MS)
            val firebaseApp = FirebaseApp.initializeApp(applicationContext)
            Log.i(TAG, "firebaseApp.initializeApp: $firebaseApp")
            // wait until the default FirebaseApp becomes available
            for (attempt in 1..250) {
                try {
                    // With up to 250 attempts of 250 ms each, the wait lasts at most about 62.5 s;
                    // the loop exits on the first getInstance that does not throw, and if none
                    // succeeds the ID request below is still made.
                    delay(FIREBASE_WAIT_MS)
                    val defaultApp = FirebaseApp.getInstance()
                    Log.i(TAG, "firebaseApp.getInstance: $defaultApp")
                    break
                } catch (ex: IllegalStateException) {
                    Log.w(TAG, "FirebaseApp error", ex)
                }
            }
            try {
                val task: Task<String> = getFirebaseDeviceIDTask()
                // The listener runs only on success; a failed task leaves firebaseId empty and the
                // pusher is not set up.
                task.addOnSuccessListener {
                    val firebaseId = task.result
                    Log.v(TAG, "firebaseId=$firebaseId")
                    setupPusher(firebaseId)
                    // Assigned after setupPusher returns, so firebaseId is still empty while setup
                    // runs.
                    _firebaseId = firebaseId
                }
            } catch (ex: IllegalStateException) {
                Log.w(TAG, "getFirebaseDeviceIDTask error", ex)
            }
        }
    }

    private fun getFirebaseDeviceIDTask(): Task<String> {
        return FirebaseInstallations.getInstance().id
    }

    /**
     * Clears the current card and session, then removes both stored PINs with their IVs.
     */
    fun clearCardState() {
        cardHolder.clearCurrentCard()
        clearAuthSession()
        clearPin1()
        clearPin2()
    }

    /**
     * Empties the PIN timer storage and the terminal client flow, then picks the status: IDLE if a
     * card is still current, otherwise the asynchronous card count check.
     */
    fun clearAuthSession() {
        pinStorage.clear()
        terminalClient?.clearClientFlow()
        if (cardHolder.getCurrentCard() != null) {
            appStatus.status = AvAppStatus.StatusExt(AvAppStatus.Status.IDLE) // Go to IDLE status
        } else {
            refreshCardStatusCleared()
        }
    }

    private fun refreshCardStatusCleared() {
        // check eligible cards.
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on Dispatchers.IO because it queries the database; zero stored cards gives
            // NO_CARD_LOADED, any other count gives NO_CARD_ACTIVE.
            if (database.repository().cardCount == 0) appStatus.status =
                AvAppStatus.StatusExt(AvAppStatus.Status.NO_CARD_LOADED)
            else
                appStatus.status = AvAppStatus.StatusExt(AvAppStatus.Status.NO_CARD_ACTIVE)
        }
    }

    /**
     * Reports non-mission critical exceptions for Firebase Crashlytics logging
     */
    fun reportError(e: Exception) {
        // Tags each recorded exception with appID, which may read or write preferences on first
        // use.
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setUserId(appID)
        crashlytics.recordException(e)
    }

    /**
     * Returns the identifier associated with user's application instance.
     * Stored in shared preferences "AvApp" under the name "appId";
     * generated from the device identifier on first use.
     */
    @get:Synchronized
    val appID: String
        get() {
            // Checks the cache first, then preferences, and generates and saves a new ID only when
            // neither has one; later calls return the cached value.
            if (_appID == null) {
                _appID = readAppID()
                if (_appID == null) {
                    _appID = generateAppID()
                    saveAppID(_appID!!)
                }
            }
            return _appID!!
        }

    private fun generateAppID(): String {
        return this.createGuid()
    }

    @Throws(Exception::class)
    fun createGuid(): String {
        return AndroidDeviceIdentifier.getUniqueDeviceIdentifier(this)
    }

    private fun readAppID(): String? {
        // TAG doubles as the private preferences file name shared by appId, cardId and
        // idc_save_pin1.
        val preferences = getSharedPreferences(TAG, MODE_PRIVATE)
        return preferences.getString("appId", null)
    }

    /**
     * apply writes asynchronously, while the cached _appID already holds the value.
     */
    private fun saveAppID(AID: String) {
        val preferences = getSharedPreferences(TAG, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("appId", AID)
        editor.apply()
    }


    /**
     * Does nothing if a card is already current or no serial was saved; the database lookup runs
     * synchronously on the caller's thread, and onSuccess is called only when a card with that
     * serial is found.
     */
    fun reloadLastCard(onSuccess: () -> Unit) {
        if (this.cardHolder.getCurrentCard() == null) {
            val savedCardId = readLastCardId()
            if (!savedCardId.isNullOrEmpty()) {
                val card = this.database.repository().loadBySerial(savedCardId)
                if (card != null) {
                    this.cardHolder.setCurrentCard(card)
                    onSuccess.invoke()
                }
            }
        }
    }

    private fun readLastCardId(): String? {
        val preferences = getSharedPreferences(TAG, MODE_PRIVATE)
        return preferences.getString("cardId", null)
    }

    /**
     * Called from onCardAdded, so the most recently added card's serial replaces the previous one.
     */
    private fun saveLastCardId(CID: String) {
        val preferences = getSharedPreferences(TAG, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("cardId", CID)
        editor.apply()
    }

    /**
     * False when no foreground activity is registered.
     */
    val isActivityRunning: Boolean
        get() = foregroundActivity?.isActivityRunning ?: false

    /**
     * Set through setForegroundActivity; passing null clears it.
     */
    private var foregroundActivity: BaseActivity? = null

    fun setForegroundActivity(activity: BaseActivity?) {
        foregroundActivity = activity
    }

    /**
     * False until a value has been set.
     */
    var isSavePin1: Boolean
        get() = getSharedPreferences(TAG, MODE_PRIVATE).getBoolean("idc_save_pin1", false)
        set(save) {
            // Stored in the private TAG preferences file, not in the default preferences where the
            // PINs are kept.
            getSharedPreferences(TAG, MODE_PRIVATE).edit().putBoolean("idc_save_pin1", save).apply()
        }

    fun clear() {
        clearCardState()
    }

    /**
     * False when no terminal client is set.
     */
    fun isAuthenticated(): Boolean {
        return _terminalClient?.isAuthenticated ?: false
    }

    /**
     * Starts push setup; the firebaseId argument is passed in but not read here.
     */
    internal fun setupPusher(firebaseId: String) {
        pusherManager.setup()
    }

    fun readAccountId(): String {
        val sp =
            PreferenceManager.getDefaultSharedPreferences(this)
        val key = getString(R.string.pref_phone_number)
        // The account ID is the phone number preference stored under the key from
        // R.string.pref_phone_number, or an empty string when none is set.
        return sp.getString(key, "") ?: ""
    }

    fun updateAccountId(activity: Activity, nValue: String) {
        // Delegates to the push manager; this class keeps no copy of the new value.
        pusherManager.modifyAccountId(activity, nValue)
    }

    /**
     * Stores the bytes and their IV together in one edit, Base64-encoded with DEFAULT flags.
     */
    fun setPin1(pin1: ByteArray, iv: ByteArray) {
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putString(KEY_PIN1, Base64.encodeToString(pin1, Base64.DEFAULT))
            .putString(KEY_PIN1_IV, Base64.encodeToString(iv, Base64.DEFAULT))
            .apply()
    }

    fun setPin2(pin2: ByteArray, iv: ByteArray) {
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putString(KEY_PIN2, Base64.encodeToString(pin2, Base64.DEFAULT))
            .putString(KEY_PIN2_IV, Base64.encodeToString(iv, Base64.DEFAULT))
            .apply()
    }

    /**
     * Decodes with the same DEFAULT flags used in setPin1.
     */
    fun getPin1(): ByteArray {
        return Base64.decode(
            PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_PIN1, ""),
            Base64.DEFAULT
        )
    }

    fun getPin2(): ByteArray {
        return Base64.decode(
            PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_PIN2, ""),
            Base64.DEFAULT
        )
    }

    /**
     * Property aliases whose JVM getter names avoid a clash with the explicit getPin1, getPin2 and
     * getPin1Iv functions.
     */
    val pin1: ByteArray
        @JvmName("pin1") get() = getPin1()

    val pin2: ByteArray
        @JvmName("pin2") get() = getPin2()

    val pin1Iv: ByteArray
        @JvmName("pin1Iv") get() = getPin1Iv()

    fun getPin1Iv(): ByteArray {
        return Base64.decode(
            PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_PIN1_IV, ""),
            Base64.DEFAULT
        )
    }

    /**
     * Read back with the same DEFAULT flags used when setPin2 encoded the IV.
     */
    fun getPin2Iv(): ByteArray {
        return Base64.decode(
            PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_PIN2_IV, ""),
            Base64.DEFAULT
        )
    }

    /**
     * Removes the PIN and its IV in one edit so neither is left without the other.
     */
    fun clearPin1() {
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .remove(KEY_PIN1)
            .remove(KEY_PIN1_IV)
            .apply()
    }

    fun clearPin2() {
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .remove(KEY_PIN2)
            .remove(KEY_PIN2_IV)
            .apply()
    }
}
