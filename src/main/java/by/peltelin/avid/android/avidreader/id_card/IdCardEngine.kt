/*
 * Runs ID-card commands over NFC. execute opens an IsoDep connection to the tapped tag, picks a
 * private exec routine by the command's type, and turns each caught card error into a
 * CommandResult with a parsed message. Each exec routine opens an Io session and runs one stage of
 * the command's operations through execOperations. That step drives the APDU exchange loop and
 * appends each Operation to command.result, which the routine then reads back by operation name.
 * Card records are looked up by serial in CardDbUnit or built from the data groups read. Secrets
 * and signatures go to receivers held by the command, sometimes on a background coroutine, and
 * combined commands run their sub-commands in order over one open connection.
 */
package by.peltelin.avid.android.avidreader.id_card

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.util.Log
import by.peltelin.avid.android.avidreader.BuildConfig
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppMessageViewer
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.db.CardDbUnit
import by.peltelin.avid.android.avidreader.id_card.cmd.AuthAndSignCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.AuthByPinCanCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ChangePinCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.Command
import by.peltelin.avid.android.avidreader.id_card.cmd.CommandType
import by.peltelin.avid.android.avidreader.id_card.cmd.DiscoverCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.GetSerialCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ReadAndUnwrapSecretCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ReadToProcessCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.SignCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.UnlockPinCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.UnwrapAndSignCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.UnwrapSecretCommand
import by.peltelin.avid.android.avidreader.id_card.data.CardData
import by.peltelin.avid.android.avidreader.id_card.data.CardInfo
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.CardUtils.DeviceErrorParsed
import by.peltelin.avid.android.avidreader.util.CommonUtils
import io.IDCardInterface
import io.Io
import java.io.IOException
import kotlin.text.Charsets
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject
import parser.Parser

/**
 * Stateless apart from appMessageViewer, which supplies localized error strings and the
 * application context for CardDbUnit; every call to execute builds its own sessions and
 * repository.
 */
class IdCardEngine(
    private val appMessageViewer: AppMessageViewer,
) {

    /**
     * execute later creates Io sessions and calls Parser, and both libraries are touched here
     * before that.
     */
    fun setup() {
        // initializing IO library
        Io.touch()

        // initializing parser library
        Parser.touch()
    }

    companion object {
        private const val TAG = "IdCardEngine"
        /**
         * Log tags for command APDUs sent to the card (C) and response APDUs received from it (R),
         * kept apart from TAG so the raw exchange can be filtered on its own.
         */
        private const val TAG_APDU_C = "APDU-C"
        private const val TAG_APDU_R = "APDU-R"
    }

    /**
     * Outcome of one execute call. result is true only when the exec routine returned normally. On
     * failure, error holds the caught exception, if any, and parsedError holds the text to show;
     * the not-connected case sets parsedError but leaves error null.
     */
    class CommandResult(
        val result: Boolean,
        // these the fields necessary for consistent error handling
        val error: Exception?,
        val parsedError: DeviceErrorParsed?,
        val command: Command,
    ) {
        /**
         * An IOException here only comes from execute's IOException handler, for example when
         * connect() fails. Failures inside the APDU loop are rewrapped as IdCardProtocolException,
         * so they do not count as repeatable. TagLostException is itself an IOException.
         */
        fun isPinRepeatable(): Boolean = (error is IOException || error is TagLostException)

        /**
         * Returns the PIN so the caller can retry without asking again, but only for
         * connection-level errors. For example, a wrong-card or protocol error yields null and the
         * PIN is discarded.
         */
        fun controlPIN(pin: PIN): PIN? = if (isPinRepeatable()) pin else null
        /**
         * A getter that returns false in every case.
         */
        val isRequireCan: Boolean get() = false
    }

    /**
     * One operation of a command has been sent to the card; opName is the operation's name.
     */
    class TransceiveProgressEvent(val opName: String)

    /**
     * The connection is opened here and closed by use when the block ends, whether it returns or
     * throws. Each exception type below maps to a different message source: resource strings, the
     * exception's own message, or CardUtils.decodeError with the failing operation.
     */
    fun execute(tagFromIntent: Tag, command: Command): CommandResult {
        Log.i(TAG, "execute ${command.commandType}")
        try {
            // connect() runs inside also so the object handed to use is already connected; if
            // connect throws, the IOException handler below reports it.
            return IsoDep.get(tagFromIntent).also { it.connect() }.use { isoDep ->
                if (isoDep.isConnected) {
                    // Adjusts the IsoDep before any APDU is sent, so it must come before the
                    // dispatch below.
                    CardUtils.tuneIsoDep(isoDep)
                    Log.i(TAG, "execute when ${command.commandType}")
                    // Each branch casts the command to the class matching its commandType, so a
                    // command whose type and class disagree fails with ClassCastException here.
                    // Every exec routine either returns true or throws, so commandResult is true
                    // whenever this expression completes.
                    val commandResult = when (command.commandType) {
                        CommandType.GetSerial -> execGetSerial(isoDep, command as GetSerialCommand)
                        CommandType.LoadProcessCard -> execReadToProcess(isoDep, command as ReadToProcessCommand)
                        CommandType.DiscoverCard -> execDiscover(isoDep, command as DiscoverCommand)
                        CommandType.ChangePin -> execChangePin(isoDep, command as ChangePinCommand)
                        CommandType.UnlockPin -> execUnlockPin(isoDep, command as UnlockPinCommand)
                        CommandType.UnwrapSecret -> execUnwrapSecret(isoDep, command as UnwrapSecretCommand)
                        CommandType.signReqs -> execSign(isoDep, command as SignCommand)
                        CommandType.UnwrapAndSign -> execUnwrapAndSign(isoDep, command as UnwrapAndSignCommand)
                        CommandType.AuthAndSign -> execAuthAndSign(isoDep, command as AuthAndSignCommand)
                        CommandType.AuthByCan -> execAuthByCan(isoDep, command as AuthByPinCanCommand)
                        CommandType.ReadAndUnwrapSecret -> execReadAndUnwrapSecret(isoDep, command as ReadAndUnwrapSecretCommand)
                    }
                    CommandResult(commandResult, null, null, command)
                } else {
                    // Detected ID-card is not connected
                    val error = appMessageViewer.getString(R.string.card_err_not_connected)
                    // Built with false as its second argument, while the other handlers use the
                    // constructor's default for it.
                    val parsed = DeviceErrorParsed(error, false)
                    CommandResult(false, null, parsed, command)
                }
            }
        } catch (e: IOException) {
            // Reached by IOExceptions thrown outside the APDU loop, such as from connect() or from
            // closing the connection, since executeOperation rewraps anything thrown while
            // transceiving.
            Log.e(TAG, "IO Error", e)
            val error = appMessageViewer.getString(R.string.card_err_io)
            val parsed = DeviceErrorParsed(error)
            return CommandResult(false, e, parsed, command)
        } catch (e: IdCardUnregisteredException) {
            Log.w(TAG, "IdCard unregistered error", e)
            // Prefers the message set by the thrower, such as execGetSerial's, and falls back to
            // the generic not-loaded string.
            val error = e.message
                ?: appMessageViewer.toolApp.getString(R.string.card_err_not_loaded)
            val parsed = DeviceErrorParsed(error)
            return CommandResult(false, e, parsed, command)
        } catch (e: IdCardWrongException) {
            // Thrown by testProperCardSerial when the tapped card's serial differs from the one
            // the command expects.
            Log.w(TAG, "WrongIdCard Error", e)
            val error = appMessageViewer.toolApp.getString(R.string.card_err_wrong)
            val parsed = DeviceErrorParsed(error)
            return CommandResult(false, e, parsed, command)
        } catch (e: IdCardProtocolException) {
            // The exception carries the InOperation that failed, so decodeError can tie the card's
            // error message to that step and command.
            val error = e.message
            val parsed = CardUtils.decodeError(appMessageViewer, error, command, e.inOperation)
            Log.e(TAG, "Error: ${e.message}", e)
            return CommandResult(false, e, parsed, command)
        } catch (e: IdCardException) {
            // Catch-all for other IdCardException types not handled above; uses the exception's
            // message when present, else the unknown-error string.
            val error = e.message
                ?: appMessageViewer.toolApp.getString(R.string.card_err_unknown)
            val parsed = DeviceErrorParsed(error)
            return CommandResult(false, e, parsed, command)
        }
    }

    /**
     * Reads the serial only to check that the card is already stored. Throws
     * IdCardUnregisteredException when the repository has no card for that serial, which execute
     * turns into a failed result with that message.
     */
    private fun execGetSerial(isoDep: IsoDep, command: GetSerialCommand): Boolean {
        val session = Io.newCardSession()
        val repo = CardDbUnit(appMessageViewer.toolApp)
        execOperations(isoDep, session, command)

        // fillCard takes a GetSerialCommand, so every command type passed to it in this class is
        // one as well, and each can carry serial and card.
        fillCard(command, repo)
        if (command.card == null) {
            throw IdCardUnregisteredException(appMessageViewer.getString(R.string.card_err_not_loaded))
        }
        // Recorded only on the path where the card was found in the repository.
        command.setSuccessResId(R.string.card_err_already_loaded)
        return true
    }

    /**
     * Stage 1 reads the serial. If the card is already stored, that record is used and stage 2 is
     * skipped. Otherwise stage 2 reads the data groups and a new Card is built from them. This
     * routine does not write the new card to the repository.
     */
    private fun execReadToProcess(isoDep: IsoDep, command: ReadToProcessCommand): Boolean {
        val session = Io.newCardSession()
        val repo = CardDbUnit(appMessageViewer.toolApp)
        execOperations(isoDep, session, command, stage = 1)
        fillCard(command, repo)
        if (command.card == null) {
            Log.d(TAG, "loadCardMain, session=$session")
            // Reuses the stage-1 session, so stage-2 results land in the same command.result list
            // after the serial read.
            execOperations(isoDep, session, command, stage = 2)
            val card = createCardFromLoadResult(command)
            command.card = card
        }
        // Non-null here, because either fillCard found a stored card or the branch above just
        // assigned one.
        command.cardReceiver.receiveCard(command.card!!)
        return true
    }

    /**
     * Uses a script session rather than a card session. Known cards end after fillCard; for
     * unknown ones the same stage-1 operations run again on a fresh script session, and the card
     * is assembled from the OP_IMPORT_CARD result.
     */
    private fun execDiscover(isoDep: IsoDep, command: DiscoverCommand): Boolean {
        // the card is looked up in the DB by its serial; unknown cards are imported by a second script run
        val session = Io.newScriptSession()
        val repo = CardDbUnit(appMessageViewer.toolApp)
        execOperations(isoDep, session, command, stage = 1)
        fillCard(command, repo)
        if (command.card == null) {
            Log.d(TAG, "importCardMain, session=$session")
            val importSession = Io.newScriptSession()
            // Appends a second set of results to command.result, so the lookup below searches both
            // runs.
            execOperations(isoDep, importSession, command, stage = 1)
            val opType: String = "Read:OP_IMPORT_CARD"
            val scriptResultStr = command.findOperation(opType)
            // The raw script result is decoded twice: through Parser into JSON for CardInfo
            // (names, identification number, picture) and, as it stands, into CardData (the kta
            // and mrtd blocks). requireNotNull below throws IllegalArgumentException if no
            // OP_IMPORT_CARD result exists.
            val scriptResult = Parser.parseRawIDCardData(scriptResultStr)
            val cardInfoStr = scriptResult.toString(Charsets.UTF_8)
            val cardInfo = Json.decodeFromString<CardInfo>(cardInfoStr)
            val cardDataStr = requireNotNull(scriptResultStr).toString(Charsets.UTF_8)
            val cardData = Json.decodeFromString<CardData>(cardDataStr)
            val serialCard2 = cardData.kta.serial
            // Field mapping as the code has it: the la name becomes cardName, the be name
            // cardLastName and the ru name cardLastNameRu, the same mapping
            // createCardFromLoadResult uses for DG3.
            val cardName = cardInfo.name.la.name
            val cardLastName = cardInfo.name.be.name
            val cardLastNameRu = cardInfo.name.ru.name
            val cardLich = cardInfo.identificationNumber
            val cfgCard2 = cardData.kta.cfg
            val soCard2 = cardData.kta.so
            val dsCard2 = cardData.kta.so_sign_cert
            val dscCard2 = cardData.kta.so_sign_cert_chain
            val dg1Card2 = cardData.kta.eid.DG1
            val dg2Card2 = cardData.kta.eid.DG2
            val dg3Card2 = cardData.kta.eid.DG3
            val dg4Card2 = cardData.kta.eid.DG4
            val dg5Card2 = cardData.kta.eid.DG5
            val esCardName2 = cardData.kta.esign.name
            val esCert01Card2 = cardData.kta.esign.cert01
            val esSkid01Card2 = cardData.kta.esign.skid01
            // The import data holds one e-sign certificate (Esign), so no second one is kept.
            val esCert11Card2: String? = null
            val esSkid11Card2: String? = null
            // In this import path the mrtd cfg and so take the Card positions that
            // createCardFromDiscoverResult fills with MRTD COM and SOD.
            val mrtdCfg2 = cardData.mrtd.cfg
            val mrtdSOCard2 = cardData.mrtd.so
            val mrtdDG1Card2 = cardData.mrtd.DG1
            val mrtdDG2Card2 = cardData.mrtd.DG2
            val mrtdDG11Card2 = cardData.mrtd.DG11
            val mrtdDG12Card2 = cardData.mrtd.DG12
            val mrtdDG14Card2 = cardData.mrtd.DG14
            val mrtdDG15Card2 = cardData.mrtd.DG15
            val photoCard2 = cardInfo.picture.data
            // Id 0 marks a record not yet stored. The trailing positions leave one field unset
            // before the photo and three after it, the three that parseCardData fills with expiry,
            // birth date and document number.
            val card = Card(
                0,
                serialCard2,
                cardLastName,
                cardLastNameRu,
                cardName,
                cardLich,
                cfgCard2,
                soCard2,
                dsCard2,
                dscCard2,
                dg1Card2,
                dg2Card2,
                dg3Card2,
                dg4Card2,
                dg5Card2,
                esCardName2,
                esCert01Card2,
                esSkid01Card2,
                esCert11Card2,
                esSkid11Card2,
                mrtdCfg2,
                mrtdSOCard2,
                mrtdDG1Card2,
                mrtdDG2Card2,
                mrtdDG11Card2,
                mrtdDG12Card2,
                mrtdDG14Card2,
                mrtdDG15Card2,
                null,
                photoCard2,
                null,
                null,
                null,
            )
            command.card = card
        }
        return true
    }

    /**
     * Passing cardSerial makes execOperations compare each serial read with the expected one and
     * abort with IdCardWrongException on mismatch. The PIN operations that follow that read then
     * never reach another person's card.
     */
    private fun execChangePin(isoDep: IsoDep, command: ChangePinCommand): Boolean {
        val session = Io.newCardSession()
        val repo = CardDbUnit(appMessageViewer.toolApp)
        execOperations(isoDep, session, command, cardSerial = command.cardSerial)
        fillCard(command, repo)
        return true
    }

    /**
     * Same serial guard as execChangePin, followed by the card lookup; the unlock outcome is
     * whatever the operations did, and true is returned if none threw.
     */
    private fun execUnlockPin(isoDep: IsoDep, command: UnlockPinCommand): Boolean {
        val session = Io.newCardSession()
        val repo = CardDbUnit(appMessageViewer.toolApp)
        execOperations(isoDep, session, command, cardSerial = command.cardSerial)
        fillCard(command, repo)
        return true
    }

    /**
     * laContinue selects the delivery mode. When true, used by the combined commands, the secret
     * is handed over on this thread before the next step runs. When false, it is sent from a
     * coroutine on Dispatchers.Default and execute may return first.
     */
    private fun execUnwrapSecret(isoDep: IsoDep, command: UnwrapSecretCommand, laContinue: Boolean = false): Boolean {
        val session = Io.newCardSession()
        val repo = CardDbUnit(appMessageViewer.toolApp)
        execOperations(isoDep, session, command, cardSerial = command.cardSerial)
        fillCard(command, repo)

        // The secret is the Base64 form of the raw result of the operation named
        // UnwrapSecretCommand.COMMAND.
        val secret = command.findOperationBase64(UnwrapSecretCommand.COMMAND)
        Log.d(TAG, "Secret unwrapped")
        if (laContinue) {
            command.secretReceiver.receiveSecret(secret)
        } else
            CoroutineScope(Dispatchers.Default).launch {
                sendUnwrappedSecret(command, secret)
            }

        return true
    }

    /**
     * Runs the signing operations under the serial guard, then lets the command collect its
     * signatures from command.result before they are sent.
     */
    private fun execSign(isoDep: IsoDep, command: SignCommand): Boolean {
        val session = Io.newCardSession()
        val repo = CardDbUnit(appMessageViewer.toolApp)
        execOperations(isoDep, session, command, cardSerial = command.cardSerial)
        fillCard(command, repo)

        command.fillSignatures()

        // Delivery is always asynchronous here, even inside the combined commands, so the receiver
        // may be called after execute has returned.
        CoroutineScope(Dispatchers.Default).launch {
            sendSignatures(command)
        }
        return true
    }

    /**
     * Needs neither a repository lookup nor a serial guard; success only means every stage-1
     * operation ran without throwing.
     */
    private fun execAuthByCan(isoDep: IsoDep, command: AuthByPinCanCommand): Boolean {
        val session = Io.newCardSession()
        execOperations(isoDep, session, command)

        return true
    }

    /**
     * Runs read, unwrap and sign in that order on the one open connection, each with its own
     * session. The sub-steps return true or throw, so a failure shows up as an exception from the
     * failing step, and the later steps are skipped.
     */
    private fun execAuthAndSign(isoDep: IsoDep, command: AuthAndSignCommand): Boolean {
        return execReadToProcess(isoDep, command.readToProcessCommand)
                && execUnwrapSecret(isoDep, command.unwrapSecretCommand, true)
                && execSign(isoDep, command.signCommand)
    }

    /**
     * Same chain without the read step; the secret is delivered synchronously before signing
     * starts.
     */
    private fun execUnwrapAndSign(isoDep: IsoDep, command: UnwrapAndSignCommand): Boolean {
        return execUnwrapSecret(isoDep, command.unwrapSecretCommand, true)
                && execSign(isoDep, command.signCommand)
    }

    /**
     * Unlike the other combined commands, the secret here is sent asynchronously, since laContinue
     * keeps its default of false.
     */
    private fun execReadAndUnwrapSecret(isoDep: IsoDep, command: ReadAndUnwrapSecretCommand): Boolean {
        return execReadToProcess(isoDep, command.readToProcessCommand)
                && execUnwrapSecret(isoDep, command.unwrapSecretCommand)
    }

    private fun sendUnwrappedSecret(command: UnwrapSecretCommand, secret: String) {
        command.secretReceiver.receiveSecret(secret)
    }

    private fun sendSignatures(command: SignCommand) {
        command.signatureReceiver.receiveSignatures(command.signReqs)
    }

    /**
     * Takes the serial from the GetSerialCommand.COMMAND result in Base64 and stores it on the
     * command. The card field gets whatever loadCardBySerial returns, which the callers treat as
     * null for an unknown card.
     */
    private fun fillCard(command: GetSerialCommand, repo: CardDbUnit) {
        val serial = command.findOperationBase64(GetSerialCommand.COMMAND)
        Log.i(TAG, "readCardSerial, serial=$serial")
        command.serial = serial
        val card = repo.loadCardBySerial(serial)
        command.card = card
    }

    /** for each operation from the command sequence sends requests to ID-card */
    private fun execOperations(
        isoDep: IsoDep,
        session: IDCardInterface,
        command: Command,
        stage: Int = 1,
        cardSerial: String? = null,
    ) {
        // stage chooses which operations the command yields. They run in order, and the first
        // exception stops the loop, so command.result then holds only the operations that
        // finished.
        for (op in command.getOperations(stage)) {
            val opr = executeOperation(isoDep, session, op)
            // The guard runs after the serial operation completes but before its result is
            // recorded and before the next operation is sent.
            cardSerial?.let { testProperCardSerial(it, opr) }
            command.result.add(opr)
        }
    }

    /**
     * Only the operation named GetSerialCommand.COMMAND is checked. Its raw result is
     * Base64-encoded, matching how fillCard stores serials, and compared with the expected string.
     * A null result encodes to null and therefore also mismatches.
     */
    private fun testProperCardSerial(cardSerial: String, opr: Operation) {
        if (opr.name == GetSerialCommand.COMMAND) {
            val encoded = opr.result?.let { CommonUtils.toBase64(it) }
            if (encoded != cardSerial) {
                throw IdCardWrongException()
            }
        }
    }

    /**
     * Rebuilds the read data groups as a kta JSON object, adding an mrtd object only when the MRTD
     * DG1 result is non-empty. The JSON is passed through Parser, and the result supplies passport
     * serial, expiry, birth date and optional picture. Missing passport or birthdate keys make
     * getString throw JSONException.
     */
    private fun parseCardData(command: DiscoverCommand): Card {
        val json = JSONObject()
            .put("kta",
                JSONObject()
                    .put("serial", command.serial)
                    .put("cfg", command.findOperationBase64("Read:CFG"))
                    .put("so", command.findOperationBase64("Read:SO"))
                    .put("so_sign_cert", command.findOperationBase64("Read:DS"))
                    .put("so_sign_cert_chain", command.findOperationBase64("Read:DSC"))
                    .put("eid",
                        JSONObject()
                            .put("DG1", command.findOperationBase64("Read:EID_DG1"))
                            .put("DG2", command.findOperationBase64("Read:EID_DG2"))
                            .put("DG3", command.findOperationBase64("Read:EID_DG3"))
                            .put("DG4", command.findOperationBase64("Read:EID_DG4"))
                            .put("DG5", command.findOperationBase64("Read:EID_DG5"))
                    )
            )

        // An empty MRTD DG1 result is taken to mean no MRTD application was read, so the whole
        // mrtd block is left out.
        if (command.findOperationBase64("Read:MRTD_DG1").isNotEmpty()) {
            json.put("mrtd",
                JSONObject()
                    .put("cfg", command.findOperationBase64("Read:CFG"))
                    .put("so", command.findOperationBase64("Read:SO"))
                    .put("DG1", command.findOperationBase64("Read:MRTD_DG1"))
                    .put("DG2", command.findOperationBase64("Read:MRTD_DG2"))
                    .put("DG11", command.findOperationBase64("Read:MRTD_DG11"))
                    .put("DG12", command.findOperationBase64("Read:MRTD_DG12"))
                    .put("DG14", command.findOperationBase64("Read:MRTD_DG14"))
                    .put("DG15", command.findOperationBase64("Read:MRTD_DG15"))
            )
        }

        println(json.toString())
        val scriptResult = Parser.parseRawIDCardData(json.toString().encodeToByteArray())
        val scriptResultStr = scriptResult.toString(Charsets.UTF_8)

        Log.i(TAG, scriptResultStr)
        val rootObject = JSONObject(scriptResultStr)
        val documentNumber = rootObject.getJSONObject("passport").getString("serialNumber")
        val dateOfExpiry = rootObject.getJSONObject("passport").getString("expDate")
        val dateOfBirth = rootObject.getString("birthdate")

        // optJSONObject returns null when picture is absent, so photo is null instead of throwing.
        val photoObject = rootObject.optJSONObject("picture")
        val photo = photoObject?.getString("data")

        return Card(
            0,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            photo,
            dateOfExpiry,
            dateOfBirth,
            documentNumber,
        )
    }

    /**
     * Merges two sources: the raw Base64 data groups and the names from AsnParser's DG1 and DG3,
     * and the photo from parseCardData's Parser pass. DG2, DG4 and DG5 are parsed only to be
     * logged.
     */
    private fun createCardFromDiscoverResult(command: DiscoverCommand): Card {
        val card = parseCardData(command)
        val cfg = command.findOperationBase64("Read:CFG")
        val so = command.findOperationBase64("Read:SO")
        val ds = command.findOperationBase64("Read:DS")
        val dsc = command.findOperationBase64("Read:DSC")
        val dg1 = command.findOperationBase64("Read:EID_DG1")
        val dg2 = command.findOperationBase64("Read:EID_DG2")
        val dg3 = command.findOperationBase64("Read:EID_DG3")
        val dg4 = command.findOperationBase64("Read:EID_DG4")
        val dg5 = command.findOperationBase64("Read:EID_DG5")
        val esName = command.findOperationBase64("Read:ESIGN_NAME")
        val esCert01 = command.findOperationBase64("Read:ESIGN_CERT01")
        val esSkid01 = command.findOperationBase64("Read:ESIGN_SKID01")
        val esCert11 = command.findOperationBase64("Read:ESIGN_CERT11")
        val esSkid11 = command.findOperationBase64("Read:ESIGN_SKID11")

        // Each data group is Base64-decoded back to bytes before ASN parsing; a missing or
        // malformed group makes this step throw.
        val dataDG1 = AsnParser.parseDG1(CommonUtils.fromBase64(dg1))
        Log.v(TAG, "dataDG1: $dataDG1")
        val dataDG2 = AsnParser.parseDG2(CommonUtils.fromBase64(dg2))
        Log.v(TAG, "dataDG2: $dataDG2")
        val dataDG3 = AsnParser.parseDG3(CommonUtils.fromBase64(dg3))
        Log.v(TAG, "dataDG3: $dataDG3")
        val dataDG4 = AsnParser.parseDG4(CommonUtils.fromBase64(dg4))
        Log.v(TAG, "dataDG4: $dataDG4")
        val dataDG5 = AsnParser.parseDG5(CommonUtils.fromBase64(dg5))
        Log.v(TAG, "dataDG5: $dataDG5")

        val serial = command.serial
        val cardName = dataDG3.la.name
        val cardLastName = dataDG3.be.name
        val cardLastNameRu = dataDG3.ru.name
        val cardLich = dataDG1.lich
        // MRTD COM and SOD go in the two slots before the MRTD data groups.
        val comDG = command.findOperationBase64("Read:MRTD_COM")
        val sodDG = command.findOperationBase64("Read:MRTD_SOD")
        val mrtdDG1 = command.findOperationBase64("Read:MRTD_DG1")
        val mrtdDG2 = command.findOperationBase64("Read:MRTD_DG2")
        val mrtdDG11 = command.findOperationBase64("Read:MRTD_DG11")
        val mrtdDG12 = command.findOperationBase64("Read:MRTD_DG12")
        val mrtdDG14 = command.findOperationBase64("Read:MRTD_DG14")
        val mrtdDG15 = command.findOperationBase64("Read:MRTD_DG15")

        return Card(
            0,
            serial,
            cardLastName,
            cardLastNameRu,
            cardName,
            cardLich,
            cfg,
            so,
            ds,
            dsc,
            dg1,
            dg2,
            dg3,
            dg4,
            dg5,
            esName,
            esCert01,
            esSkid01,
            esCert11,
            esSkid11,
            comDG,
            sodDG,
            mrtdDG1,
            mrtdDG2,
            mrtdDG11,
            mrtdDG12,
            mrtdDG14,
            mrtdDG15,
            null,
            card.photo,
            null,
            null,
            null,
        )
    }

    /**
     * Same eID extraction as createCardFromDiscoverResult but without MRTD data or photo; every
     * Card field after esSkid11 is null.
     */
    private fun createCardFromLoadResult(command: ReadToProcessCommand): Card {
        val cfg = command.findOperationBase64("Read:CFG")
        val so = command.findOperationBase64("Read:SO")
        val ds = command.findOperationBase64("Read:DS")
        val dsc = command.findOperationBase64("Read:DSC")
        val dg1 = command.findOperationBase64("Read:EID_DG1")
        val dg2 = command.findOperationBase64("Read:EID_DG2")
        val dg3 = command.findOperationBase64("Read:EID_DG3")
        val dg4 = command.findOperationBase64("Read:EID_DG4")
        val dg5 = command.findOperationBase64("Read:EID_DG5")
        val esName = command.findOperationBase64("Read:ESIGN_NAME")
        val esCert01 = command.findOperationBase64("Read:ESIGN_CERT01")
        val esSkid01 = command.findOperationBase64("Read:ESIGN_SKID01")
        val esCert11 = command.findOperationBase64("Read:ESIGN_CERT11")
        val esSkid11 = command.findOperationBase64("Read:ESIGN_SKID11")

        val dataDG1 = AsnParser.parseDG1(CommonUtils.fromBase64(dg1))
        Log.v(TAG, "dataDG1: $dataDG1")
        val dataDG2 = AsnParser.parseDG2(CommonUtils.fromBase64(dg2))
        Log.v(TAG, "dataDG2: $dataDG2")
        val dataDG3 = AsnParser.parseDG3(CommonUtils.fromBase64(dg3))
        Log.v(TAG, "dataDG3: $dataDG3")
        val dataDG4 = AsnParser.parseDG4(CommonUtils.fromBase64(dg4))
        Log.v(TAG, "dataDG4: $dataDG4")
        val dataDG5 = AsnParser.parseDG5(CommonUtils.fromBase64(dg5))
        Log.v(TAG, "dataDG5: $dataDG5")

        val serial = command.serial
        val cardName = dataDG3.la.name
        val cardLastName = dataDG3.be.name
        val cardLastNameRu = dataDG3.ru.name
        val cardLich = dataDG1.lich

        return Card(
            0,
            serial,
            cardLastName,
            cardLastNameRu,
            cardName,
            cardLich,
            cfg,
            so,
            ds,
            dsc,
            dg1,
            dg2,
            dg3,
            dg4,
            dg5,
            esName,
            esCert01,
            esSkid01,
            esCert11,
            esSkid11,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
        )
    }

    /**
     * Wraps one operation: logs it, runs its APDU loop and times it. Any exception from the loop,
     * including IOException from transceive, becomes IdCardProtocolException carrying this
     * operation for execute's error decoding.
     */
    private fun executeOperation(isoDep: IsoDep, session: IDCardInterface, op: InOperation): Operation {
        if (BuildConfig.DEBUG) {
            // Parameters are logged only in debug builds; release builds log just the operation
            // name.
            Log.d(TAG, "Command: ${op.name}: ${op.operation}, ${op.parameters}")
        } else {
            Log.d(TAG, "Command: ${op.name}")
        }

        val mt = TimeSource.Monotonic.markNow()

        try {
            executeOperationApduLoop(isoDep, session, op)
        } catch (e: Exception) {
            // A null exception message becomes an empty string, so decodeError always receives
            // text.
            throw IdCardProtocolException(e.message ?: "", op)
        }

        val et = mt.elapsedNow()
        // A null session result becomes an empty array, so every Operation holds a non-null
        // result.
        val r = session.result() ?: byteArrayOf()
        logCommandResult(op, r, et)
        return Operation(op, r)
    }

    /**
     * The session must be initialized with this operation before the first getAPDUC. The session
     * then yields command APDUs one at a time and expects each response through processAPDUR
     * before giving the next. A null or empty APDU ends the operation; for example, two APDUs are
     * logged as 1 and 2, each with its C and R lines.
     */
    private fun executeOperationApduLoop(isoDep: IsoDep, session: IDCardInterface, op: InOperation) {
        session.initialize(op.operation, op.parameters.encodeToByteArray(), op.credentials.encodeToByteArray())

        var n = 0
        do {
            val apdu = session.getAPDUC()
            if (apdu == null || apdu.isEmpty()) break
            // n is pre-incremented so numbering starts at 1, and the response below reuses the
            // same n to pair with its command.
            logCmd(TAG_APDU_C, ++n, apdu)
            val resp = isoDep.transceive(apdu)
            logCmd(TAG_APDU_R, n, resp)
            session.processAPDUR(resp)
        } while (apdu.isNotEmpty())
    }

    /**
     * True when every byte is printable ASCII other than space (33 to 126). Because Kotlin bytes
     * are signed, any byte of 128 or more is negative and fails the check.
     */
    private fun isBase64DataChars(data: ByteArray): Boolean {
        return data.none { it < 33 || it > 126 }
    }

    private fun logCommandResult(op: InOperation, r: ByteArray, elapsed: Duration) {
        // The hex form is cut to 64 characters, the first 32 bytes. A 40-byte result gives 80 hex
        // characters and is logged as 64 followed by "...".
        var hr: String = CommonUtils.toHex(r)
        if (hr.length > 64) hr = hr.substring(0, 64) + "..."
        // T marks a result whose bytes are all printable text, B one that holds other bytes.
        val rh = if (isBase64DataChars(r)) "T" else "B"
        // Timing is logged at warning level, so it shows even where debug output is filtered out.
        Log.w(TAG, "[MT:${elapsed}]Command: idcard.${op.name}")
        Log.d(TAG, "Command: ${op.name}:R [$rh] $hr")
    }

    private fun logCmd(tag: String, n: Int, apdu: ByteArray) {
        // APDUs under 100 bytes are logged in hex, longer ones in Base64, for example 99 bytes
        // give 198 hex characters while 100 bytes give 136 Base64 characters.
        val sdu = if (apdu.size < 100) CommonUtils.toHex(apdu) else CommonUtils.toBase64(apdu)
        // Debug builds log APDUs at debug level and release builds only at verbose level.
        if (BuildConfig.DEBUG) {
            Log.d(tag, "$n. $sdu")
        } else {
            Log.v(tag, "$n. $sdu")
        }
    }
}
