/*
 * Runs the phone side of terminal authentication and signing with an ID card. A task link is
 * parsed into TaskUrlData and matched to a terminal Resource. The card is then registered and a
 * detached session opened over the TLS client that CAStorage provides. From the detached session's
 * frontend URL, session id and terminal certificate a Bauth3 auth or sign session is opened, its
 * JSON task is read, and the card certificate is sent to obtain a challenge. The code then either
 * shows a PIN dialog or queues a card command on CardController, whose receivers carry results
 * back. Per-session state lives in a single ClientFlow that createClientFlow replaces and
 * clearClientFlow closes, and signatures return through the sign session's respond call before any
 * redirect URL is opened.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.view.View

import auth.Auth
import auth.Bauth3Session
import auth.Bauth3SignSession

import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AppDialogManager.AuthDialogParameters
import by.peltelin.avid.android.avidreader.app.AppDialogManager.SignDialogParameters
import by.peltelin.avid.android.avidreader.app.AvAppStatus
import by.peltelin.avid.android.avidreader.app.AvAppStatus.StatusExt
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.db.CardDbUnit
import by.peltelin.avid.android.avidreader.id_card.CardController
import by.peltelin.avid.android.avidreader.id_card.IdCardEngine
import by.peltelin.avid.android.avidreader.id_card.Signature
import by.peltelin.avid.android.avidreader.id_card.cmd.AuthAndSignCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ReadToProcessCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.SignCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.UnwrapAndSignCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.UnwrapSecretCommand
import by.peltelin.avid.android.avidreader.intf.AuthPostProcessor
import by.peltelin.avid.android.avidreader.intf.CardReceiver
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import by.peltelin.avid.android.avidreader.intf.ProgressViewer.ProgressParameters
import by.peltelin.avid.android.avidreader.intf.SecretReceiver
import by.peltelin.avid.android.avidreader.intf.SettingsManager
import by.peltelin.avid.android.avidreader.intf.SignatureReceiver
import by.peltelin.avid.android.avidreader.security.PinTimeEventReceiver
import by.peltelin.avid.android.avidreader.terminal.TerminalResource.Resource
import by.peltelin.avid.android.avidreader.ui.ProgressManager
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.CommonUtils.fromBase64
import by.peltelin.avid.android.avidreader.util.OAuthUtils
import by.peltelin.avid.android.avidreader.util.StrUtils.parseUrl
import by.peltelin.avid.android.avidreader.util.appendSpan

import kotlin.jvm.internal.Ref

import java.net.MalformedURLException
import java.net.URL

import kotlin.time.measureTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tls.Client

/**
 * The dialog manager supplies messages, strings, the PIN cache, settings and app status. The card
 * controller runs or queues card commands. The progress viewer backs every ProgressManager opened
 * here.
 */
class TerminalClient(
    val appDialogManager: AppDialogManager,
    val cardController: CardController,
    val progressViewer: ProgressViewer,
    val pinTimeEventReceiver: PinTimeEventReceiver,
    val signEventReceiver: SignatureEventReceiver,
) {
    /**
     * Single-method interface, so a lambda can serve as the receiver.
     */
    fun interface SignatureEventReceiver {
        fun onNewSignature(session: DetachedSession)
    }

    /**
     * State of one terminal exchange, bound to one card and one terminal resource. Fields fill in
     * as the flow advances: session and authTask during authentication, bauthSignSession and
     * signTask during signing. The class is open, so it can be subclassed.
     */
    open class ClientFlow(
        val terminalResource: Resource,
        val card: Card,                                             // карта для текущей сесии
    ) {
        /**
         * Closed by clearClientFlow together with bauthSignSession whenever the flow is replaced.
         */
        var session: Bauth3Session? = null                          // сессия аутентификации
        var authTask: BAuth2Task? = null
        /**
         * isAuthenticated reads this flag and reports false when there is no flow at all.
         */
        var authResult: Boolean = false                             // результат аутентификации

        var secretPIN: ByteArray? = null                            // секрет от аутентификации
        /**
         * processSignatures requires this to be set and answers through it; clearClientFlow closes
         * it first.
         */
        var bauthSignSession: Bauth3SignSession? = null             // сессия подписи
        /**
         * Holds the refined task. receiveSignatures reads its redirectURL and processSignatures
         * requires its params.
         */
        var signTask: SignTask? = null                              // задание на подпись

        var controlSocketListener: Any? = null
        /**
         * A pending sign request kept for later. processSavedSignSession takes it out and nulls it
         * before running it.
         */
        var savedSignSession: SavedSignSession? = null

        fun clearSavedSignSession() {
            savedSignSession = null
        }
    }

    /**
     * Only one flow exists at a time; createClientFlow closes the previous flow's sessions before
     * replacing it.
     */
    private var clientFlow: ClientFlow? = null
    /**
     * The last task whose session was detached. deleteSessionInt sends its DELETE and then clears
     * it.
     */
    private var lastTask: TaskUrlData? = null

    /**
     * Terminal chosen from the current link. The URL and key getters below fall back to empty
     * strings while this is null.
     */
    internal var terminalResource: Resource? = null

    internal val caStorage = CAStorage(appDialogManager)

    /**
     * True only while a flow exists and holds a saved sign session.
     */
    val isSavedSignSessionExist get() = clientFlow?.savedSignSession != null

    /**
     * Loads the CA data that getTLSParams later returns and drops any flow left over, so it
     * belongs before any network step.
     */
    fun setup() {
        if (BuildConfig.DEBUG) Log.d(TAG, "setup")
        caStorage.setup()
        clearClientFlow()
    }

    // -------------------- test entry ------

    fun processNewTaskUrl(view: View, url: Uri, card: Card, pin: PIN?, pin2: PIN? = null) {
        // Runs the link on the default dispatcher, so the call returns at once and errors do not
        // reach the caller.
        CoroutineScope(Dispatchers.Default).launch {
            execTaskUrl(view, url, card, pin, pin2)
        }
    }

    fun processSavedSignSession(view: View) {
        Log.d(TAG, "processSavedSignSession")
        // The saved session is cleared before signTask runs, so a second call finds nothing. With
        // no flow at all, nothing happens.
        clientFlow?.let {
            val session = it.savedSignSession
            it.savedSignSession = null
            if (session != null) {
                signTask(view, session.card, session.session, session.terminalCert, it.terminalResource)
            }
        }
    }

    /**
     * False whenever no flow exists.
     */
    val isAuthenticated get() = clientFlow?.authResult ?: false

    /**
     * Parses the link, rejects it when it neither targets the ID card nor names an API, resolves
     * the terminal, and starts the workflow at loop count 1 with PIN1.
     */
    private fun execTaskUrl(view: View, url: Uri, card: Card, pin1: PIN?, pin2: PIN? = null) {
        val tud = extractTaskUrlParameters(url)
        // Example: device=idcard passes; device=x with a non-blank api passes; device=x with no
        // api shows the unsupported-device message naming x.
        if (tud.device != "idcard" && tud.api.isNullOrBlank()) {
            appDialogManager.showMessage(
                view,
                appDialogManager.getString(R.string.err_link_unsupported_device_f, tud.device)
            )
            return
        }
        // Stored on the field so the URL getters use this terminal. A null result means the user
        // was already told, and the run ends.
        terminalResource = findTerminalResource(view, tud)
        terminalResource?.let {
            launchWorkFlowRoutine(view, 1, card, tud, it, pin1)
        }
    }

    internal fun launchWorkFlowRoutine(
        view: View,
        loopCount: Int,
        card: Card,
        tud: TaskUrlData,
        terminalResource: Resource,
        pin1: PIN?,
    ) {
        // Starts taskWorkFlowRoutine on the default dispatcher; loopCount is passed through
        // unchanged.
        CoroutineScope(Dispatchers.Default).launch {
            taskWorkFlowRoutine(view, loopCount, card, tud, terminalResource, pin1)
        }
    }

    private suspend fun taskWorkFlowRoutine(
        view: View,
        loopCount: Int,
        card: Card,
        tud: TaskUrlData,
        terminalResource: Resource,
        pin1: PIN?,
    ) {
        // Obtains the TLS client from CAStorage and hands it, in a further coroutine, to
        // taskWorkFlowRoutineStep together with this instance and the link data.
        caStorage.launchWithClient {
            CoroutineScope(Dispatchers.Default).launch {
                taskWorkFlowRoutineStep(
                    this@TerminalClient,
                    view,
                    it,
                    terminalResource,
                    card,
                    tud,
                    loopCount,
                    pin1
                )
            }
        }
    }

    /**
     * The first entry of the chain is the terminal certificate in Base64. An empty chain throws
     * IndexOutOfBoundsException.
     */
    internal fun extractTerminalCertificate(s: DetachedSession): ByteArray {
        val terminalCertB64 = s.cert_chain[0]   // terminal cert (B64)
        return Base64.decode(terminalCertB64, Base64.DEFAULT)  // Platform specific
    }

    internal fun authTask(
        view: View,
        terminalResource: Resource,
        card: Card,
        s: DetachedSession,
        terminalCert: ByteArray,
        authPostProcessor: AuthPostProcessor,
        pin1: PIN?,
    ) {
        // A known PIN1 lets the card unwrap the secret at once; without one, the user is asked
        // through the auth dialog.
        when (pin1) {
            null -> authTaskWithUI(view, terminalResource, card, s, terminalCert, authPostProcessor)
            else -> authTaskWithoutUI(view, terminalResource, card, s, terminalCert, authPostProcessor, pin1)
        }
    }

    /**
     * Closes any earlier flow's sessions first, so a new flow never shares sessions with the old
     * one.
     */
    private fun createClientFlow(terminalResource: Resource, card: Card): ClientFlow {
        clearClientFlow()
        val cf = ClientFlow(terminalResource, card)
        clientFlow = cf
        return cf
    }

    private fun authTaskWithUI(
        view: View,
        terminalResource: Resource,
        card: Card,
        s: DetachedSession,
        terminalCert: ByteArray,
        authPostProcessor: AuthPostProcessor,
    ) {
        // Interactive authentication: builds the auth session and task inside a progress
        // indicator, then shows the PIN dialog. The card work continues in ExecAuthTaskPinReceiver
        // once the user confirms.
        Log.v(TAG, "authTaskWithUI")

        ProgressManager(
            progressViewer,
            initParam = ProgressParameters(
                appDialogManager.toolApp.getString(R.string.app_name),
                appDialogManager.toolApp.getString(R.string.test_auth),
            ),
            null
        ).use { pm ->

            val cf = createClientFlow(terminalResource, card)

            // CA chain text for the Bauth3 session, passed as bytes.
            val caChainStr = caStorage.getTLSParams()

            val session = Auth.newBauth3Session(
                s.frontend_url,
                s.frontend_session_id,
                terminalCert,
                caChainStr.encodeToByteArray()
            )
            // Stored right away so clearClientFlow can close it if another flow replaces this one.
            cf.session = session

            // The session exposes its task as JSON bytes. They are decoded once for the log, then
            // parsed as BAuth2TaskParams.
            val authTaskStr = session.task.toString(Charsets.UTF_8) // task in json
            Log.v(TAG, "authTaskStr=$authTaskStr")

            // Sends the card's first e-sign certificate, Base64-decoded or null when absent, and
            // its serial. The reply is JSON carrying the challenge the card will unwrap.
            val challenge = session.sendCardCert(
                card.esign_cert01?.fromBase64(), // ENDCert1
                card.serial,
            )

            val challengeData = Json.decodeFromString<CardCertResponse>(challenge.decodeToString())
            val responseChallenge = challengeData.challenge

            val authTaskParams = Json.decodeFromString<BAuth2TaskParams>(authTaskStr)
            // Pairs the server challenge with the task parameters; refineParams then fills blank
            // names and the event id.
            val bAuth2Task = BAuth2Task(responseChallenge, authTaskParams)

            cf.authTask = refineParams(bAuth2Task)

            val dialogParams = createTitleForAuth(cf.authTask!!)

            // savedPIN is null on the first attempt; repeats come back with a PIN derived from the
            // command result.
            execAuthTaskDialog(
                view,
                dialogParams,
                cf,
                card,
                session,
                savedPIN = null,
                authPostProcessor = authPostProcessor,
            )
            // Reached only when every step above returned without throwing; otherwise the progress
            // manager closes without a success status.
            pm.resultMessage = ""
            pm.status = true
        }
    }

    private fun authTaskWithoutUI(
        view: View,
        terminalResource: Resource,
        card: Card,
        s: DetachedSession,
        terminalCert: ByteArray,
        authPostProcessor: AuthPostProcessor,
        pin1: PIN,
    ) {
        // Non-interactive authentication with PIN1 already known. It performs the same session
        // setup as authTaskWithUI but without a progress indicator, then runs the unwrap command
        // on the card immediately. The repeater falls back to the auth dialog, prefilled with
        // controlPIN(pin1) from the command result.
        Log.v(TAG, "authTaskWithoutUI")

        clearClientFlow()
        val clientFlow = createClientFlow(terminalResource, card)

        // Card data JSON is prepared before the card command so the secret receiver gets it with
        // the other flow objects.
        val cardInfo = generateCardInfo(card)

        val caChainStr = caStorage.getTLSParams()
        val session = Auth.newBauth3Session(
            s.frontend_url,
            s.frontend_session_id,
            terminalCert,
            caChainStr.encodeToByteArray()
        )

        val authTaskStr = session.task.toString(Charsets.UTF_8) // task in json
        Log.v(TAG, "authTaskStr=$authTaskStr")

        val challenge = session.sendCardCert(
            card.esign_cert01?.fromBase64(), // ENDCert1
            card.serial,
        )

        val challengeData = Json.decodeFromString<CardCertResponse>(challenge.decodeToString())
        val responseChallenge = challengeData.challenge

        val authTaskParams = Json.decodeFromString<BAuth2TaskParams>(authTaskStr)
        val bAuth2Task = BAuth2Task(responseChallenge, authTaskParams)

        clientFlow.authTask = refineParams(bAuth2Task)

        val dialogParams = createTitleForAuth(clientFlow.authTask!!)

        receivePINToUnwrapWithoutUI(
            view = view,
            challengeBase64 = clientFlow.authTask?.challenge ?: "",
            card = card,
            authPin = pin1,
            AuthTaskWithoutUISecretReceiver(
                authPostProcessor, clientFlow, session, dialogParams, this, view, cardInfo, pin1
            ),
            object : CommandRepeater {
                override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
                    execAuthTaskDialog(
                        view,
                        dialogParams,
                        clientFlow,
                        card,
                        session,
                        savedPIN = commandResult.controlPIN(pin1),
                        authPostProcessor
                    )
                }
            }
        )
        // The session is stored on the flow only after the card command call returns; the
        // receivers get it directly as an argument.
        clientFlow.session = session
    }

    internal fun execAuthTaskDialog(
        view: View,
        dialogParams: AuthDialogParameters,
        clientFlow: ClientFlow,
        card: Card,
        session: Bauth3Session,
        savedPIN: PIN?,  // null or c1 - PIN1 from card
        authPostProcessor: AuthPostProcessor,
    ) {
        // The dialog has two possible prefills: savedPIN from a previous command result, and PIN1
        // from the time-limited cache for this card's serial. When the card has no serial, the
        // lookup uses an empty serial.
        val pinTimeStorage = appDialogManager.toolApp.pinStorage
        val cachedPIN =
            pinTimeStorage.getPin(card.serial ?: "", PinType.PIN1)  // PIN from cache or null

        // ExecAuthTaskPinReceiver continues the flow with the PIN the user confirms.
        appDialogManager.showTerminalAuthDialog(
            appDialogManager.activity, dialogParams, savedPIN, cachedPIN,
            ExecAuthTaskPinReceiver(clientFlow, this, view, card, dialogParams, session, authPostProcessor)
        )
    }

    internal fun signTask(
        view: View,
        card: Card,
        s: DetachedSession,
        terminalCert: ByteArray,
        terminalResource: Resource? = null,
    ) {
        // Interactive signing: builds a fresh flow and sign session, decodes the sign task,
        // fetches the challenge with the card certificate and hands over to execSignTaskDialog.
        // terminalResource must be non-null here, or the createClientFlow argument throws
        // NullPointerException.
        if (!isAuthActive(view, card)) return

        ProgressManager(
            progressViewer,
            initParam = ProgressParameters(
                appDialogManager.toolApp.getString(R.string.app_name),
                appDialogManager.toolApp.getString(R.string.test_sign),
            ),
            null
        ).use { pm ->

            val cf = createClientFlow(terminalResource!!, card)

            // Cached PIN1 for this card, used both to seed the task and as the auth PIN.
            val pinTimeStorage = appDialogManager.toolApp.pinStorage
            val cachedPIN1 =
                pinTimeStorage.getPin(card.serial ?: "", PinType.PIN1)  // PIN from cache or null

            card.serialBytes

            val caChainStr = caStorage.getTLSParams()
            val session = Auth.newBauth3SignSession(
                s.frontend_url,
                s.frontend_session_id,
                terminalCert,
                caChainStr.encodeToByteArray()
            )
            // Kept on the flow because processSignatures later answers through it.
            cf.bauthSignSession = session

            val signTaskStr = session.task.toString(Charsets.UTF_8)
            Log.i(TAG, "signTask: json=$signTaskStr") // task in json

            val task = Json.decodeFromString<SignTaskParams>(signTaskStr)
            // The task starts with the cached PIN1 value, and refineParams keeps it.
            val signTask = SignTask(cachedPIN1?.pinValue, task)
            cf.signTask = refineParams(signTask)

            val dialogParams = createTitleForSign(cf.signTask!!)

            // Since the task was seeded from the cache, both branches yield the cached PIN1 value.
            // authPin stays null when nothing is cached, which makes execSignTaskDialog show its
            // dialog.
            var authPinValue: String? = cf.signTask!!.PIN1  // use remote pin
            if (authPinValue == null) {
                authPinValue = cachedPIN1?.pinValue
            }
            val authPin = if (authPinValue != null) PIN(PinType.PIN1, authPinValue) else null
            Log.i(TAG, "authPin: authPin=$authPin")

            // The challenge from this reply is what the card unwraps before signing.
            val challData = cf.bauthSignSession!!.sendCardCert(
                card.esign_cert01?.fromBase64(), // ENDCert1
                card.serial,
            )

            val got = Json.decodeFromString<CardCertResponse>(challData.decodeToString())

            // The challenge goes along so the PIN receiver can unwrap the secret before signing.
            execSignTaskDialog(
                view, dialogParams, cf, got.challenge,
                card, authPin, signTask = cf.signTask!!, savedPIN = null,
            )
            pm.resultMessage = ""
            pm.status = true
        }
    }

    /**
     * Like signTask, but both PINs are given and no dialog is shown. It reuses the current flow,
     * which must exist or the !! throws, and signs through execSignExtTask.
     */
    @Throws(Exception::class)
    private fun signExtTask(
        view: View,
        card: Card,
        s: DetachedSession,
        terminalCert: ByteArray,
        pin1: PIN,
        pin2: PIN,
    ) {
        ProgressManager(
            progressViewer,
            initParam = ProgressParameters(
                appDialogManager.toolApp.getString(R.string.app_name),
                appDialogManager.toolApp.getString(R.string.test_sign),
            ),
            null
        ).use { pm ->
            val cf = clientFlow!!
            val caChainStr = caStorage.getTLSParams()
            val session = Auth.newBauth3SignSession(
                s.frontend_url,
                s.frontend_session_id,
                terminalCert,
                caChainStr.encodeToByteArray()
            )
            cf.bauthSignSession = session

            val signTaskStr = session.task.toString(Charsets.UTF_8)
            Log.i(TAG, "signTask: json=$signTaskStr") // task in json

            val task = Json.decodeFromString<SignTaskParams>(signTaskStr)
            // PIN1 of the task comes from the given pin1 rather than the cache.
            val signTask = SignTask(pin1.pinValue, task)
            cf.signTask = refineParams(signTask)

            val dialogParams = createTitleForSign(cf.signTask!!)

            execSignExtTask(view, dialogParams, cf, card, pin1, pin2, signTask)
            pm.resultMessage = ""
            pm.status = true
        }
    }

    // -------------------- test link action link (ext) --

    @Throws(TerminalException::class)
    fun getSignParams(view: View, url: Uri, card: Card): SignDialogParameters? {
        // Resolves the terminal from the link, lets registerCardForSign fill an ObjectRef on the
        // TLS client, and returns what it left there. TerminalException from getTerminalResource
        // reaches the caller.
        val tud = extractTaskUrlParameters(url)
        terminalResource = getTerminalResource(tud.serverId, tud.api)
        // Stays null unless the client lambda assigns it.
        var signParams: SignDialogParameters? = null
        caStorage.launchWithClient { client ->
            signParams = runBlocking {
                return@runBlocking Ref.ObjectRef<SignDialogParameters>()
                    .also { registerCardForSign(view, client, card, tud, it) }.element
            }
        }
        return signParams
    }

    fun authAndSignExt(view: View, url: Uri, authPin: PIN, signPin: PIN, onError: () -> Unit) {
        // Link-driven authenticate-and-sign with both PINs known. The card is read during the
        // command itself, so card, sign session and challenge are late values. The ObjectRefs and
        // mutable lists below are shared between the receivers and the queued command and get
        // filled as each step completes.
        val tud = extractTaskUrlParameters(url)
        val signRequest = mutableListOf<Signature>()
        val challengeBase64 = mutableListOf<String>()

        // An unknown terminal ends the call here, after the user has been told.
        terminalResource = findTerminalResource(view, tud) ?: return

        val sessionSign = Ref.ObjectRef<Bauth3SignSession>()
        val cardLate = Ref.ObjectRef<Card>()

        // The card receiver gets the sign-session ref and challenge list to fill; the other
        // receivers read them later.
        val cardReceiver = CardReceiverImpl(cardLate, this, view, tud, sessionSign, authPin, challengeBase64)
        val secretReceiver = SecretReceiverImpl(sessionSign, signRequest, this, view)
        val signatureReceiver = SignatureReceiverImpl(cardLate, sessionSign, this, view)
        val commandRepeater = CommandRepeaterImpl(onError)

        authAndSign(
            view, authPin, signPin, signRequest, challengeBase64,
            cardReceiver, secretReceiver, signatureReceiver, commandRepeater
        )
    }

    /**
     * Read afresh each time from the hosting activity, which must implement SettingsManager or the
     * cast throws ClassCastException.
     */
    private val isAlwaysShowPin2Dialog: Boolean
        get() = (appDialogManager.activity as SettingsManager).alwaysShowPin2Dialog

    // -----------------------------------------------------------------------------------------
    // ---------------------------------UI ------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    internal fun execSignTaskDialog(
        view: View,
        dialogParams: SignDialogParameters,
        clientFlow: ClientFlow,
        challengeBase64: String,  // from auth task to unwrap secte,
        card: Card,
        authPin: PIN?,
        signTask: SignTask,
        savedPIN: PIN?,
    ) {
        // Decides between asking the user and signing straight away. The dialog is shown when the
        // setting demands it, when no PIN2 is cached for the card, or when no PIN1 is known;
        // otherwise the cached PIN2 and the known PIN1 go straight to a SignCommand. Example: with
        // PIN1 known, PIN2 cached and the setting off, no dialog appears; with the setting on, it
        // does.
        val pinTimeStorage = appDialogManager.toolApp.pinStorage
        val cachedPIN =
            pinTimeStorage.getPin(card.serial ?: "", PinType.PIN2)   // PIN from cache or null

        if (isAlwaysShowPin2Dialog || cachedPIN == null || authPin == null) {
            // The flag passed after cachedPIN is true exactly when no PIN1 is known.
            appDialogManager.showTerminalSignDialog(
                appDialogManager.activity, dialogParams, savedPIN, cachedPIN, authPin == null,

                SignTaskPinsReceiver(authPin, challengeBase64, card, this, view, dialogParams, clientFlow, signTask)
            )
        } else {
            // Direct signing: challengeBase64 is not used on this path, only the task's sign
            // requests.
            receivePINToSign(
                view = view,
                card = card,
                authPin = authPin,
                signPin = cachedPIN,
                signReqs = signTask.params.sign.reqs,

                object : SignatureReceiver {
                    // Signatures go back to the server tagged with the cached PIN2 used to make
                    // them.
                    override fun receiveSignatures(signatures: List<Signature>) {
                        receiveSignatures(view, clientFlow, card, cachedPIN, signatures)
                    }

                    override fun cancel() {
                        cancelMsg(view)
                    }
                },

                object : CommandRepeater {
                    // A repeat re-enters this method with savedPIN from the command result, so the
                    // dialog or direct path is chosen again.
                    override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
                        execSignTaskDialog(
                            view, dialogParams, clientFlow, challengeBase64,     // from auth task to unwrap secte,
                            card, authPin, signTask,
                            savedPIN = commandResult.controlPIN(cachedPIN)
                        )
                    }
                }
            )
        }
    }

    /**
     * Fetches a fresh challenge with the card certificate and queues unwrap-and-sign. signTask is
     * read only to pass it to a repeat, which runs this method again and so fetches another
     * challenge.
     */
    private fun execSignExtTask(
        view: View,
        dialogParams: SignDialogParameters,
        clientFlow: ClientFlow,
        card: Card,
        authPin: PIN,
        signPin: PIN,
        signTask: SignTask,
    ) {
        val session = clientFlow.bauthSignSession!!
        val data = session.sendCardCert(
            card.esign_cert01?.fromBase64(), // ENDCert1
            card.serial,
        )
        val got = Json.decodeFromString<CardCertResponse>(data.decodeToString())
        // Prints the challenge and card serial to standard output.
        println("---------- ${got.challenge} ${card.serial}")

        // Starts empty and is the same list that the secret receiver and SignCommand hold, so any
        // entries added before signing are seen by the sign step.
        val signReqs = mutableListOf<Signature>()

        sign(
            view = view, card = card, authPin = authPin, signPin = signPin,
            signReqs = signReqs,
            challengeBase64 = got.challenge,
            dialogParams = dialogParams,
            ExecSignExtTaskSecretReceiver(clientFlow, signReqs, this, view),
            object : SignatureReceiver {
                override fun receiveSignatures(signatures: List<Signature>) {
                    receiveSignatures(view, clientFlow, card, signPin, signatures)
                }

                override fun cancel() {
                    cancelMsg(view)
                }
            },

            object : CommandRepeater {
                override fun repeatTask(commandResult: IdCardEngine.CommandResult) {
                    execSignExtTask(view, dialogParams, clientFlow, card, authPin, signPin, signTask)
                }
            }
        )
    }

    /**
     * Returns the signatures to the server first. It then resets the card state unless the current
     * card is marked completed, and finally opens the task's redirect URL, if any, on the IO
     * dispatcher.
     */
    internal fun receiveSignatures(
        view: View, clientFlow: ClientFlow, card: Card, pin: PIN?, signatures: List<Signature>
    ) {
        processSignatures(clientFlow, signatures)

        appDialogManager.toolApp.let {
            // A null current card counts as not completed, so the state is cleared.
            if (it.cardHolder.currentCard?.isCompleted != true) {
                it.clearCardState()                  // clear card state
            }
        }
        val redirectURL = clientFlow.signTask?.params?.redirectURL
        Log.v(TAG, "redirectURL: $redirectURL")
        if (!redirectURL.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                showWebBrowser(view, redirectURL)
            }
        }
    }

    /**
     * Builds the Sign body in input order, one SignReq per signature with description, hash,
     * to-be-signed hash and signature value, plus the card's e-sign certificate. It answers the
     * sign session with that body and AGENT. It throws IllegalArgumentException when the flow
     * lacks sign task parameters, and NullPointerException when it has no sign session.
     */
    private fun processSignatures(clientFlow: ClientFlow, signatures: List<Signature>) {
        requireNotNull(clientFlow.signTask?.params)

        val task = Sign(
            signatures.map { sign ->
                SignReq(
                    sign.descr,
                    sign.hash,
                    sign.tbsHash,
                    sign.sign
                )
            },
            clientFlow.card.esign_cert01
        )

        val signReqsJson = Json.encodeToString(task)
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "processSignatures: json=$signReqsJson")  // json as string
        }

        clientFlow.bauthSignSession!!
            .respond(signReqsJson.toByteArray(Charsets.UTF_8), AGENT)        // return control to client
    }

    fun cancelMsg(view: View) {
    }

    /**
     * Besides the message, sets the app status to AUTHORIZED carrying authDtl.
     */
    fun showAuthSuccessMsg(view: View, authDtl: String) {
        appDialogManager.showMessage(
            view,
            R.string.terminal_auth_success
        )
        appDialogManager.toolApp.appStatus.status =
            StatusExt(AvAppStatus.Status.AUTHORIZED, authDtl)
    }

    /**
     * Same as showAuthSuccessMsg, but the status is AUTHORIZED_WITH_CONTROL.
     */
    private fun showAuthCtrlSuccessMsg(view: View, authDtl: String) {
        appDialogManager.showMessage(
            view,
            R.string.terminal_auth_ctrl_success
        )
        appDialogManager.toolApp.appStatus.status =
            StatusExt(AvAppStatus.Status.AUTHORIZED_WITH_CONTROL, authDtl)
    }

    // -----------------------------------------------------------------------------------------
    // --------------------------------- Commands schenario ------------ --------------------------
    // -----------------------------------------------------------------------------------------

    private fun receivePINToUnwrapWithoutUI(
        view: View,
        challengeBase64: String,  // from auth task to unwrap secte
        card: Card,
        authPin: PIN,
        secretReceiver: SecretReceiver,
        commandRepeater: CommandRepeater,
    ) {

        // execute command and show result immediately
        cardController.execArbitraryCommand(
            view,
            UnwrapSecretCommand(
                authPin,
                challengeBase64 = lazy { challengeBase64 },
                cardSerial = card.serial!!,
                secretReceiver,
                commandRepeater
            )
        )?.let { cmdResult ->
            if (!cmdResult.result) {
                // Runs the unwrap command at once instead of queuing it. On a failed result, the
                // parsed error decides whether the exception is reported, and its message is shown
                // to the user. A null result from execArbitraryCommand, or a failure without a
                // parsed error, shows nothing.
                cmdResult.parsedError?.let { parsed ->    // error for client
                    if (parsed.reportError) {
                        // fatal failure during operation execution
                        cmdResult.error?.let {
                            appDialogManager.reportError(it)
                        }
                    }
                    if (parsed.showWarning or true) {  // always true
                        appDialogManager.showMessage(view, parsed.message, {
                            Log.i(TAG, "Error accepted by client ${parsed.message}")
                        })
                    }
                }
            }
        }
    }


    /**
     * Queues an unwrap command and shows a cancellable prompt. Unlike the no-UI variant, nothing
     * runs here; the command waits in cardController.nextCommand. A card without a serial throws
     * at card.serial!!.
     */
    fun receivePINToUnwrapWithUI(
        view: View,
        challengeBase64: String,  // from auth task to unwrap secte
        card: Card,
        authPin: PIN,
        parameters: AuthDialogParameters,
        secretReceiver: SecretReceiver,
        commandRepeater: CommandRepeater,
    ) {
        cardController.nextCommand =
            UnwrapSecretCommand(
                authPin,
                challengeBase64 = lazy { challengeBase64 },
                cardSerial = card.serial!!,
                secretReceiver,
                commandRepeater
            )
        card.getNameLocalized(appDialogManager.activity)
        // The prompt is fixed Russian wording with the operation and parameters.app in bold black.
        // Cancelling removes the queued command.
        appDialogManager.showProgressDialog(
            appDialogManager.activity,
            ProgressParameters(
                SpannableStringBuilder()
                    .append("Приложите карту для ")
                    .appendSpan("авторизации", Color.BLACK, bold = true)
                    .append(" в приложении ")
                    .appendSpan(parameters.app, Color.BLACK, bold = true),
                appDialogManager.activity.getString(R.string.useCard),
                showCancel = true
            ),
            cancelListener = {
                cardController.nextCommand = null // remove running command
                cancelMsg(view)
            }
        )
    }

    // step 2 - unwrap secte, sign data
    fun sign(
        view: View,
        card: Card,
        authPin: PIN,
        signPin: PIN,
        signReqs: List<Signature>,
        challengeBase64: String,  // from auth task to unwrap secte
        dialogParams: SignDialogParameters,
        secretReceiver: SecretReceiver,
        signatureReceiver: SignatureReceiver,
        commandRepeater: CommandRepeater,
    ) {
        // Queues one composite command. The unwrap part uses the challenge; the sign part uses the
        // two PINs and the request list; both report repeats to the same repeater. The card serial
        // must be non-null for both parts.
        cardController.nextCommand =
            UnwrapAndSignCommand(
                UnwrapSecretCommand(
                    authPin,
                    challengeBase64 = lazy { challengeBase64 },
                    cardSerial = card.serial!!,
                    secretReceiver,
                    commandRepeater
                ),
                SignCommand(
                    authPin,
                    signPin,
                    signReqs,
                    cardSerial = card.serial!!,
                    signatureReceiver,
                    commandRepeater
                ),
                commandRepeater
            )
        card.getNameLocalized(appDialogManager.activity)
        appDialogManager.showProgressDialog(
            appDialogManager.activity,
            ProgressParameters(
                SpannableStringBuilder()
                    .append("Приложите карту для ")
                    .appendSpan("подписи", Color.BLACK, bold = true)
                    .apply {
                        // The app clause is appended only when the app name is non-empty.
                        if (dialogParams.app.isNotEmpty()) append(" в приложении ")
                            .appendSpan(dialogParams.app, Color.BLACK, bold = true)
                    },
                appDialogManager.activity.getString(R.string.useCard),
                showCancel = true
            ),
            cancelListener = {
                cardController.nextCommand = null // remove running command
                cancelMsg(view)
            }
        )
    }

    /**
     * Queues read, unwrap and sign as one command for a card that is not yet known, so no serial
     * is given. The challenge is read lazily from the list's first entry so the card receiver can
     * add it after reading. If the list is still empty when the challenge is first read, the lazy
     * value throws IndexOutOfBoundsException.
     */
    private fun authAndSign(
        view: View,
        authPin: PIN,
        signPin: PIN,
        signReqs: List<Signature>,
        challengeBase64: List<String>,

        cardReceiver: CardReceiver,
        secretReceiver: SecretReceiver,
        signatureReceiver: SignatureReceiver,
        commandRepeater: CommandRepeater,
    ) {
        cardController.nextCommand =
            AuthAndSignCommand(
                ReadToProcessCommand(
                    authPin,
                    can = null,  //EXT
                    commandRepeater,
                    cardReceiver
                ),
                UnwrapSecretCommand(
                    authPin,
                    challengeBase64 = lazy { challengeBase64[0] },
                    secretReceiver = secretReceiver,
                    commandRepeater = commandRepeater
                ),
                SignCommand(
                    authPin,
                    signPin,
                    signReqs,
                    signatureReceiver = signatureReceiver,
                    commandRepeater = commandRepeater
                ),
                commandRepeater
            )
        // Generic sign prompt, since the card and app are not known yet; cancelling removes the
        // queued command.
        appDialogManager.showProgressDialog(
            appDialogManager.activity,
            ProgressParameters(
                appDialogManager.activity.getString(
                    R.string.card_wait_title_f,
                    appDialogManager.activity.getString(R.string.card_op_sign)
                ),
                appDialogManager.activity.getString(R.string.useCard),
                showCancel = true
            ),
            cancelListener = {
                cardController.nextCommand = null // remove running command
                cancelMsg(view)
            }
        )
    }

    // -----------------------------------------------------------------------------------------
    // --------------------------------- Local Handler Receiver schemes----------------------------
    // -----------------------------------------------------------------------------------------

    fun receivePINToSign(
        view: View,
        card: Card,
        authPin: PIN,
        signPin: PIN,
        signReqs: List<SignReq>,
        signatureReceiver: SignatureReceiver,
        commandRepeater: CommandRepeater,
    ) {
        // Queues only a SignCommand, with the task's requests converted by CardUtils; no secret is
        // unwrapped here. The prompt names the card, and cancelling removes the command.
        cardController.nextCommand =
            SignCommand(
                authPin,
                signPin,
                CardUtils.convertSignReqsIn(signReqs),
                signatureReceiver = signatureReceiver,
                commandRepeater = commandRepeater
            )
        val appName = card.getNameLocalized(appDialogManager.activity)
        appDialogManager.showProgressDialog(
            appDialogManager.activity,
            ProgressParameters(
                appDialogManager.activity.getString(
                    R.string.card_wait_title_f,
                    appDialogManager.activity.getString(R.string.card_op_sign)
                ),
                appDialogManager.activity.getString(
                    R.string.card_wait_message_f, appName
                ),
            ),
            cancelListener = {
                cardController.nextCommand = null // remove running command
                cancelMsg(view)
            }
        )
    }

    /**
     * Dialog texts come from the refined task. A missing app, acronym, operation or operation
     * acronym shows as a placeholder such as app?, and a missing event id as an empty string.
     */
    internal fun createTitleForAuth(task: BAuth2Task): AuthDialogParameters {
        val op = task.params
        return AuthDialogParameters(
            appDialogManager.activity.getString(R.string.terminal_auth_rt),
            appDialogManager.activity.getString(
                R.string.terminal_auth_rm_f, op.appAcr ?: "appAcr?"
            ),
            op.eventID ?: "",
            op.scopes,
            op.app ?: "app?",
            op.appAcr ?: "appAcr?",
            op.op ?: "op?",
            op.opAcr ?: "opAcr?",
        )
    }

    internal fun createTitleForSign(task: SignTask): SignDialogParameters {
        val op = task.params
        // One description per sign request, in order, with a localized default for requests that
        // have none.
        val signDescr = task.params.sign.reqs.map { req -> req.descr ?: appDialogManager.getString(R.string.no_sign_descr) }
        return SignDialogParameters(
            appDialogManager.activity.getString(R.string.terminal_sign_rt),
            appDialogManager.activity.getString(
                R.string.terminal_auth_rm_f, op.appAcr ?: "appAcr?"
            ),
            op.eventID ?: "",
            op.scopes,
            op.app,
            op.appAcr ?: "appAcr?",
            op.op,
            op.opAcr ?: "opAcr?",
            signDescriptions = signDescr,
        )
    }

    /**
     * Serializes the card's e-sign, eID and MRTD data as JSON bytes.
     */
    internal fun generateCardInfo(card: Card): ByteArray {
        val json = Json.encodeToString(generateIdCardContent(card))
        Log.v(TAG, "generateCardInfo=$json")
        return json.toByteArray(Charsets.US_ASCII)
    }

    private fun generateIdCardContent(card: Card): IdCardContent {
        // Absent card fields become empty strings here and below, so every slot of the JSON is
        // present.
        val esign = ESign(card.esign_cert01 ?: "")

        val eid = EId(
            card.so ?: "",
            card.ds ?: "",
            card.dsc ?: "",
            card.eid_dg1 ?: "",
            card.eid_dg2 ?: "",
            card.eid_dg3 ?: "",
            card.eid_dg4 ?: "",
            card.eid_dg5 ?: ""
        )

        // groups the card data does not provide are sent empty
        val mrtd = MrtdRawData(
            card.mrtd_com ?: "",
            card.mrtd_sod ?: "",
            card.mrtd_dg1 ?: "",
            card.mrtd_dg2 ?: "",
            "",
            "",
            card.mrtd_dg11 ?: "",
            card.mrtd_dg12 ?: "",
            "",
            card.mrtd_dg14 ?: "",
            card.mrtd_dg15 ?: ""
        )
        // id comes from the card's cfg field.
        val content = IdCardContent(
            id = card.cfg ?: "",
            esign = esign,
            eid = eid,
            mrtd = mrtd
        )
        Log.v(TAG, "generateIdCardContent=$content")
        return content
    }

    // -----------------------------------------------------------------------------------------
    // --------------------------------- Network routines ------------ --------------------------
    // -----------------------------------------------------------------------------------------

    internal fun processAuthFinishSuccess(
        view: View,
        extClient: Client,
        card: Card,
        tud: TaskUrlData,
        clientFlow: ClientFlow,
        session: Bauth3Session,
        dialogParams: AuthDialogParameters
    ) {
        if (clientFlow.terminalResource.webSocketAvailable) {
            CoroutineScope(Dispatchers.Default).launch {
            }
        }
    }

    /**
     * Times detachSession and records tud as lastTask even when the result is null, so
     * deleteSessionInt can later delete that session.
     */
    @Throws(UnauthorizedException::class)
    internal fun detachOperation(
        view: View,
        extClient: Client,
        card: Card,
        tud: TaskUrlData
    ): DetachedSession? {
        var result: DetachedSession? = null
        val t = measureTime {
            result = detachSession(view, extClient, card, tud)
        }
        Log.w(TAG, "[MT:$t]Command: tls.detachSession")
        lastTask = tud
        return result
    }

    @Throws(UnauthorizedException::class)
    private fun detachSession(
        view: View,
        tls: Client,
        card: Card,
        tud: TaskUrlData
    ): DetachedSession? {
        // POSTs the device info and launch mode to the terminal's detach URL plus the link's
        // session GUID. It returns the parsed DetachedSession, or null after telling the user. A
        // 401 is rethrown as UnauthorizedException.
        val httpMethod = "POST"
        val url = getDetachUrl() + "/" + tud.sessionGuid
        return try {
            val bodyStr = Json.encodeToString(generateDetachRequest(tud.launchMode))

            Log.v(TAG, "detachOperation, url=$url, bodyStr=$bodyStr")

            // Headers travel as JSON. X-API-Key is the key registered for this terminal's key,
            // taken from the card's stored key list.
            val headerStr = Json.encodeToString(
                TlsHeaders(
                    mapOf(
                        "Content-Type" to "application/json",
                        "X-API-Key" to TerminalResource.getRegisteredApiKey(
                            card.apiKey,
                            getTerminalKey()
                        )
                    )
                )
            )

            // tls.execute returns a JSON envelope with a status code and a Base64 body, not the
            // raw HTTP body.
            val response = tls.execute(
                httpMethod,
                url,
                bodyStr.toByteArray(Charsets.US_ASCII),
                headerStr.toByteArray(Charsets.US_ASCII)
            )

            val responseStr = String(response, Charsets.UTF_8)
            Log.v(TAG, "detachOperation.tlsRespJson: $responseStr")

            // A status outside 200..299 throws HttpException. The body is Base64 UTF-8 text, and a
            // missing body becomes an empty string that fails to parse and lands in the generic
            // handler.
            val respJson = Json.decodeFromString<TLSResponse>(responseStr)
                .also { testRequestSuccess(it) }
                .body?.fromBase64()?.let { String(it, Charsets.UTF_8) } ?: ""
            Log.v(TAG, "detachOperation.respJson: $respJson")

            Json.decodeFromString<DetachedSession?>(respJson)

        } catch (e: HttpException) {
            Log.e(TAG, "$httpMethod detachOperation http error", e)
            appDialogManager.reportError(e)

            // 401 becomes UnauthorizedException for the caller. Other codes show err_detach_f with
            // the message, or the numeric code such as 500 when the message is empty.
            if (e.code == HTTP_ERROR_UNAUTHORIZED) {
                throw UnauthorizedException(e.message ?: "Error 401")
            }
            appDialogManager.showMessage(
                view,
                appDialogManager.getString(
                    R.string.err_detach_f,
                    if (e.message.isNullOrEmpty()) e.code.toString() else e.message.toString()
                ),
                null,
                0
            )
            null
        } catch (e: Exception) {
            Log.e(TAG, "$httpMethod detachOperation error", e)
            appDialogManager.reportError(e)
            // Probes the server to tell a reachable but failing server from a network problem, and
            // words the message accordingly.
            if (OAuthUtils.testServerAvailable(URL(url))) {
                appDialogManager.showMessage(view, R.string.err_detach, allowSendLog = true)
            } else {
                appDialogManager.showMessage(
                    view,
                    view.context.getString(R.string.err_network_url, url),
                    allowSendLog = true
                )
            }
            null
        }
    }

    /**
     * Sends DELETE for the last detached session, if any. The task is captured by the lambda, so
     * clearing lastTask right after does not change the request, and a second call does nothing.
     */
    internal fun deleteSessionInt() {
        lastTask?.let { task ->
            caStorage.launchWithClient {
                deleteSession(it, task)
            }
        }
        lastTask = null
    }

    private fun deleteSession(
        tls: Client,
        tud: TaskUrlData
    ) {
        // Failures are only logged; the response is logged and otherwise ignored.
        val httpMethod = "DELETE"
        val url = getDeleteSessionUrl() + "/" + tud.sessionGuid
        try {
            Log.v(TAG, "deleteSession, url=$url")
            val response = tls.execute(httpMethod, url, null, null)
            val responseStr = response.toString(Charsets.UTF_8)
            Log.v(TAG, "deleteSession.tlsRespJson: $responseStr")
        } catch (e: HttpException) {
            Log.e(TAG, "$httpMethod deleteSession http error", e)
        } catch (e: Exception) {
            Log.e(TAG, "$httpMethod deleteSession error", e)
        }
    }

    @Throws(UnauthorizedException::class, MalformedURLException::class)
    private fun openPushChannelOperation(
        view: View,
        tls: Client,
        card: Card,
        tud: TaskUrlData
    ): DetachedSession4Push? {
        // Same request shape as detachSession, aimed at the push-channel URL with only device info
        // in the body. It returns DetachedSession4Push, or null after a message. A 401 is rethrown
        // as UnauthorizedException.
        val httpMethod = "POST"
        val url = getPushChannelUrl() + "/" + tud.sessionGuid
        try {
            val bodyStr = Json.encodeToString(generatePushChannelRequest())
            Log.i(TAG, "openPushChannel, url=$url, bodyStr=${bodyStr}")

            val headerStr = Json.encodeToString(
                TlsHeaders(
                    mapOf(
                        "Content-Type" to "application/json",
                        "X-API-Key" to TerminalResource.getRegisteredApiKey(
                            card.apiKey,
                            getTerminalKey()
                        )
                    )
                )
            )
            val response = tls.execute(
                httpMethod,
                url,
                bodyStr.toByteArray(Charsets.US_ASCII),
                headerStr.toByteArray(Charsets.US_ASCII)
            )
            val respStr = String(response, Charsets.UTF_8)
            Log.i(TAG, "openPushChannel.tlsRespJson: $respStr")

            val respJson = Json.decodeFromString<TLSResponse>(respStr)
                .also { testRequestSuccess(it) }
                .body?.fromBase64()?.let { String(it, Charsets.UTF_8) } ?: ""
            Log.i(TAG, "openPushChannel.respJson: $respJson")
            return Json.decodeFromString<DetachedSession4Push?>(respJson)
        } catch (e: HttpException) {
            Log.e(TAG, "$httpMethod detachOperation http error", e)
            appDialogManager.reportError(e)

            if (e.code == HTTP_ERROR_UNAUTHORIZED) {
                throw UnauthorizedException(e.message ?: "Error 401")
            }

            appDialogManager.showMessage(view, R.string.err_detach)
        } catch (e: Exception) {
            Log.e(TAG, "$httpMethod detachOperation error", e)
            appDialogManager.reportError(e)
            if (OAuthUtils.testServerAvailable(URL(url))) {
                appDialogManager.showMessage(view, R.string.err_detach)
            } else {
                appDialogManager.showMessage(view, R.string.err_network)
            }
        }
        return null
    }

    internal suspend fun registerCardOnTerminal(
        view: View,
        client: Client,
        terminal: String,
        card: Card,
        greeting: (Card) -> Unit,
    ) {
        // Registers the card's API key with the terminal when the card lacks a usable one, then
        // calls greeting. With a good key, greeting is called directly.
        Log.i(TAG, "registerCardOnOauth")

        if (!TerminalResource.isGoodApiKey(card.apiKey, terminal)) {
            try {
                Log.d(TAG, "registerCardOnOauth: call registerApiKey")
                val registerResponse = registerApiKey(view, client, card)
                Log.v(TAG, "registerCardOnOauth: registerResponse=$registerResponse")
                // A null response, already reported by registerApiKeyOnServer, leaves the key
                // unchanged and skips the greeting.
                if (registerResponse != null) {
                    // The new key is merged into the card's key list under this terminal and then
                    // persisted.
                    card.apiKey = TerminalResource.addRegisteredApiKey(
                        card.apiKey,
                        terminal, registerResponse.apiKey
                    )
                    CardDbUnit(appDialogManager.toolApp).saveCardApiKeyTask(card)
                    // show greeting view
                    try {
                        // Greeting failures are reported separately from registration failures.
                        greeting(card)
                    } catch (e: Exception) {
                        Log.e(TAG, "registerCardOnOauth error", e)
                        appDialogManager.reportError(e)
                        appDialogManager.showMessage(view, R.string.err_register_apikey)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "registerCardOnOauth error", e)
                appDialogManager.reportError(e)
                appDialogManager.showMessage(view, R.string.err_register_apikey)
            }
        } else {
            // On this path, greeting exceptions are not caught and reach the caller.
            greeting(card) // show greeting view
        }
    }

    @Throws(MalformedURLException::class)
    private fun registerApiKey(
        view: View,
        client: Client,
        card: Card,
    ): RegisterResponse? {
        // Only times registerApiKeyOnServer and logs the duration.
        var result: RegisterResponse? = null
        val t = measureTime {
            result = registerApiKeyOnServer(view, client, card)
        }
        Log.w(TAG, "[MT:$t]Command: tls.registerIdCard")
        return result
    }

    @Throws(MalformedURLException::class)
    private fun registerApiKeyOnServer(
        view: View,
        client: Client,
        card: Card,
    ): RegisterResponse? {
        // POSTs device info and the statement to the register URL with only a Content-Type header,
        // since no API key exists yet. Any failure is reported, a message worded by server
        // reachability is shown, and null is returned.
        val httpMethod = "POST"
        val url = getRegisterUrl()
        return try {
            val bodyStr = Json.encodeToString(generateRegisterInfo(card))
            Log.v(TAG, "registerApiKey: url=$url, bodyStr=$bodyStr")
            val requestHeaders = TlsHeaders(mapOf("Content-Type" to "application/json"))

            val response = client.execute(
                httpMethod,
                url,
                bodyStr.toByteArray(Charsets.US_ASCII),
                Json.encodeToString(requestHeaders).toByteArray(Charsets.US_ASCII)
            )
            val responseStr = String(response, Charsets.UTF_8)
            Log.v(TAG, "registerApiKey.tlsRespJson: $responseStr")
            val respJson = Json.decodeFromString<TLSResponse>(responseStr)
                .also { testRequestSuccess(it) }
                .body?.fromBase64()?.let { String(it, Charsets.UTF_8) } ?: ""
            Log.v(TAG, "registerApiKey.respJson: $respJson")
            Json.decodeFromString<RegisterResponse?>(respJson)
        } catch (e: Exception) {
            Log.e(TAG, "$httpMethod registerApiKey error", e)
            appDialogManager.reportError(e)
            if (OAuthUtils.testServerAvailable(URL(url))) {
                appDialogManager.showMessage(view, R.string.err_register_apikey, allowSendLog = true)
            } else {
                appDialogManager.showMessage(
                    view,
                    view.context.getString(R.string.err_network_url, url),
                    allowSendLog = true
                )
            }
            null
        }
    }

    private fun generateRegisterInfo(card: Card): CardRegisterInfo {
        val deviceInfo = CardUtils.generateDeviceInfo(appDialogManager.toolApp)
        val statement = IdcardStatement(card.so ?: "?")  // signer organization - any organization - no matter
        Log.v(TAG, "generateRegisterInfo: $deviceInfo")
        return CardRegisterInfo(deviceInfo, statement)
    }

    private fun generateDetachRequest(launchMode: String?): DetachRequest {
        val deviceInfo = CardUtils.generateDeviceInfo(appDialogManager.toolApp)
        Log.v(TAG, "generateDetachRequest: $deviceInfo")
        return DetachRequest(deviceInfo, launchMode)
    }

    private fun generatePushChannelRequest(): PushChannelRequest {
        val deviceInfo = CardUtils.generateDeviceInfo(appDialogManager.toolApp)
        Log.v(TAG, "generatePushChannelRequest: $deviceInfo")
        return PushChannelRequest(deviceInfo)
    }

    @Throws(HttpException::class)
    private fun testRequestSuccess(r: TLSResponse) {
        // Example: 204 passes; 302 and 404 throw, with the decoded body as the message or ERROR
        // when there is no body.
        if (!(r.statusCode in 200..299)) {
            throw HttpException(
                r.statusCode,
                r.body?.fromBase64()
                    ?.let { String(it, Charsets.UTF_8) } ?: "ERROR")
        }
    }

    // -----------------------------------------------------------------------------------------
    // --------------------------------- Some routine additional ------------ --------------------
    // -----------------------------------------------------------------------------------------

    fun clearClientFlow() {
        // Closes the sign session before the auth session, then drops the flow. With no flow, it
        // only logs.
        Log.d(TAG, "clearClientFlow")
        clientFlow?.let { f ->
            f.bauthSignSession?.close()
            f.session?.close()
        }
        clientFlow = null
    }

    private fun extractTaskUrlParameters(uri: Uri): TaskUrlData {
        Log.v(TAG, "extractTaskGuid: url=$uri")

        // The result is built from the link host and the query parameters session, device, launch,
        // server-id and api, in that order.
        val url = uri.parseUrl()
        return TaskUrlData(
            url.host,
            url.findParam("session"),
            url.findParam("device"),
            url.findParam("launch"),
            url.findParam("server-id"),
            url.findParam("api"),
        )
    }

    private fun isAuthActive(view: View, card: Card): Boolean {
        return true
    }

    internal fun showWebBrowser(view: View, redirectURL: String) {
        Log.v(TAG, "showWebBrowser for $redirectURL")
        appDialogManager.openUrl(view, redirectURL)
    }

    // ------------------------ Registration -------------------

    @Throws(TerminalException::class)
    private fun getTerminalResource(
        serverId: String,
        apiUrl: String?  // from link
    ): Resource {
        // A non-blank api parameter wins over server-id, and an empty server-id maps to
        // EMPTY_SERVER_ID. Either lookup returning null throws TerminalException naming serverId.
        return (when (apiUrl.isNullOrBlank()) {
            false -> {
                appDialogManager.toolApp.terminalResource.getResourceByUrl(apiUrl!!)
            }
            else -> {
                appDialogManager.toolApp.terminalResource.getResource(serverId.ifEmpty { TerminalResource.EMPTY_SERVER_ID })
            }
        })
            ?: throw TerminalException(
                appDialogManager.getString(
                    R.string.error_unknown_server_f,
                    serverId
                )
            )
    }

    /** The terminal the link names, or null once the user is told that it names an unknown server. */
    private fun findTerminalResource(view: View, tud: TaskUrlData): Resource? =
        try { getTerminalResource(tud.serverId, tud.api) } catch (e: TerminalException) {
            // The text is shown as an error, and null tells callers to stop.
            appDialogManager.showMessage(view, e.message.toString(), isError = true)
            null
        }

    /**
     * These getters return an empty string while no terminal is set, so built URLs then start with
     * the slash before the GUID.
     */
    private fun getRegisterUrl(): String {
        return terminalResource?.registerUrl ?: ""
    }

    private fun getDetachUrl(): String {
        return terminalResource?.detachUrl ?: ""
    }

    private fun getDeleteSessionUrl(): String {
        return terminalResource?.deleteSessionUrl ?: ""
    }

    private fun getPushChannelUrl(): String {
        return terminalResource?.pushChannelUrl ?: ""
    }

    private fun getTerminalKey(): String {
        return terminalResource?.key ?: ""
    }

    // ------------------ routine ------------------------------------

    private fun refineParams(task: BAuth2Task): BAuth2Task {
        // Returns a copy with display fields filled. A blank eventID becomes the localized
        // no-event text, a blank appAcr falls back to app, and a blank opAcr to op. app and op
        // come out unchanged in both branches. Example: app=Bank, appAcr empty gives appAcr=Bank.
        val op = task.params
        val authParams = BAuth2TaskParams(
            protocol = op.protocol,
            factor = op.factor,
            scopes = op.scopes,
            eventID = op.eventID.takeIf { !it.isNullOrBlank() } ?: getEmptyEvent(),
            app = op.app.takeIf { !op.appAcr.isNullOrBlank() } ?: op.app,
            appAcr = op.appAcr.takeIf { !it.isNullOrBlank() } ?: op.app,
            op = op.op.takeIf { !op.opAcr.isNullOrBlank() } ?: op.op,
            opAcr = op.opAcr.takeIf { !it.isNullOrBlank() } ?: op.op,
            redirectURL = op.redirectURL,
            ts = op.ts,
            notificationURL = op.notificationURL,
            sessionId = op.sessionId,
            nonce = op.nonce,
        )
        return BAuth2Task(
            task.challenge,
            authParams
        )
    }

    /**
     * Same filling as the auth variant. app and op are copied as they are, and PIN1 is carried
     * over.
     */
    internal fun refineParams(signTask: SignTask): SignTask {
        val op = signTask.params
        val signParams = SignTaskParams(
            factor = op.factor,
            protocol = op.protocol,
            scopes = op.scopes,
            eventID = op.eventID.takeIf { !it.isNullOrBlank() } ?: getEmptyEvent(),
            app = op.app,
            appAcr = op.appAcr.takeIf { !it.isNullOrBlank() } ?: op.app,
            op = op.op,
            opAcr = op.opAcr.takeIf { !it.isNullOrBlank() } ?: op.op,
            sign = op.sign,
            redirectURL = op.redirectURL,
            notificationURL = op.notificationURL,
            sessionId = op.sessionId,
            nonce = op.nonce
        )
        return SignTask(
            PIN1 = signTask.PIN1,
            signParams
        )
    }

    private fun getEmptyEvent(): String {
        return appDialogManager.getString(R.string.no_event_description)
    }

    /**
     * True only for links whose authority is exactly sign.
     */
    fun isSignRequest(url: Uri): Boolean {
        return url.authority == "sign"
    }

    // ---------- Session steps of the older AuthenticationProcessing flow ----------

    enum class ClrsLoaded { NOTHING, LOADED }

    /** The CRLs count as loaded once CAStorage has read its assets. */
    val clrsLoadingStatus: ClrsLoaded
        get() = if (caStorage.getTLSParams().isEmpty()) ClrsLoaded.NOTHING else ClrsLoaded.LOADED

    /**
     * Opens a fresh auth session for the link with the current card's registration on the
     * terminal; the challenge comes later, from [getCardCertResponse] once the card is read.
     */
    fun startAuthSessionClean(url: Uri, onSession: (BAuth2Task, Bauth3Session) -> Unit, onError: () -> Unit) {
        // getTerminalResource runs before the card check, so an unknown server throws
        // TerminalException to the caller even without a card. A missing card calls onError.
        val card = appDialogManager.toolApp.cardHolder.currentCard
        val tud = extractTaskUrlParameters(url)
        val resource = getTerminalResource(tud.serverId, tud.api)
        if (card == null) return onError()
        terminalResource = resource
        val view = appDialogManager.activity.window.decorView
        caStorage.launchWithClient { client ->
            runBlocking { registerCardOnTerminal(view, client, resource.key, card) {} }
            // Both an unauthorized detach and a failed detach end in onError.
            val s = try { detachOperation(view, client, card, tud) } catch (e: UnauthorizedException) { null }
                ?: return@launchWithClient onError()
            val session = Auth.newBauth3Session(
                s.frontend_url, s.frontend_session_id, extractTerminalCertificate(s), caStorage.getTLSParams().encodeToByteArray()
            )
            val params = Json.decodeFromString<BAuth2TaskParams>(session.task.toString(Charsets.UTF_8))
            // The challenge is empty until getCardCertResponse supplies it.
            onSession(refineParams(BAuth2Task("", params)), session)
        }
    }

    /**
     * Sends the card certificate and serial on an auth session and parses the challenge reply;
     * parse errors reach the caller.
     */
    fun getCardCertResponse(session: Bauth3Session, card: Card): CardCertResponse =
        Json.decodeFromString(session.sendCardCert(card.esign_cert01?.fromBase64(), card.serial).decodeToString())

    /** Answers the session with the secret the card unwrapped (Base64). */
    fun finishBauth3Auth(secret: String, session: Bauth3Session, card: Card): Result<Unit> =
        runCatching { session.respond(secret.fromBase64(), generateCardInfo(card), AGENT) }

    companion object {
        private const val TAG = "TerminalClient"
        private const val HTTP_ERROR_UNAUTHORIZED = 401
        /**
         * Agent identifier passed with each session reply in this class.
         */
        internal const val AGENT = "stb_sdk.v.3.0"
    }

    /**
     * Everything processSavedSignSession needs to rerun signTask later: the card, the detached
     * session and the terminal certificate.
     */
    class SavedSignSession(
        val card: Card,
        val session: DetachedSession,
        val terminalCert: ByteArray
    )
}
