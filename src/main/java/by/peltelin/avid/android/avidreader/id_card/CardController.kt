/*
 * Reads an NFC tag from an intent and runs the single pending command against it on a background
 * coroutine through IdCardEngine, with a ProgressManager shown for the run. A caller sets
 * nextCommand before the tag arrives. startRoutTag takes that command once, clears readyCommand
 * and sets it again only on success. When a command succeeds and yields a card with a new serial,
 * the card is saved and made current. Failures are shown as messages whose acceptance hands the
 * result to the command's repeater, and lastTag lets execArbitraryCommand reuse the last tag
 * outside this pipeline.
 */
package by.peltelin.avid.android.avidreader.id_card

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Parcelable
import android.util.Log
import android.view.View
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppMessageViewer
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.db.CardDbUnit
import by.peltelin.avid.android.avidreader.id_card.cmd.Command
import by.peltelin.avid.android.avidreader.id_card.cmd.DiscoverCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.ReadToProcessCommand
import by.peltelin.avid.android.avidreader.intf.CardCommander
import by.peltelin.avid.android.avidreader.intf.CardProvider
import by.peltelin.avid.android.avidreader.intf.EventLogger
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import by.peltelin.avid.android.avidreader.ui.ProgressManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Не синхронизировано.
 */
class CardController(
    private val cardProvider: CardProvider,
    private val appMessageViewer: AppMessageViewer,
    private val progressViewer: ProgressViewer
) : CardCommander, View.OnClickListener {

    /**
     * One engine serves both the tag pipeline and execArbitraryCommand; startRoutTag calls its
     * setup again before each tag run.
     */
    private val idCardEngine: IdCardEngine = IdCardEngine(appMessageViewer)

    /**
     * Null until startNfc receives a tag; while null, execArbitraryCommand returns null without
     * running anything.
     */
    private var lastTag: Tag? = null

    /**
     * After [Command] executed:
     * 1. applied command becomes [readyCommand] on success.
     * 2. [nextCommand] is null.
     */
    override var nextCommand: Command? = null
        set(cmd) {
            Log.d(TAG, "nextCommand: ${cmd?.commandType}")
            field = cmd
        }

    /**
     * Cleared at the start of every tag run and set only when the engine reports success, so a
     * failed or skipped run leaves it null.
     */
    override var readyCommand: Command? = null

    fun setup() {
        idCardEngine.setup()
    }

    /**
     * @param view the view used to show messages
     */
    fun startNfc(view: View, intent: Intent) {
        val key = NfcAdapter.EXTRA_TAG
        // API 33 and later use the typed getter; older versions read an untyped Parcelable and
        // safe-cast it, so an extra that is not a Tag also gives null.
        val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(key, Tag::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(key) as? Tag
        }
        // Without a tag no command is consumed and only the unreadable-tag message is shown.
        if (null != tag) {
            lastTag = tag
            // start pipeline
            CoroutineScope(Dispatchers.Default).launch {
                // A null result, meaning no pending command or no engine result, shows nothing.
                startRoutTag(tag)?.also { res ->
                    if (!res.result) {
                        res.parsedError?.also { pe ->
                            if (pe.reportError) {
                                res.error?.also { appMessageViewer.reportError(it) }
                            }

                            if (true || pe.showWarning) {
                                // CAN-required failures of discover or read commands show the
                                // fixed pin1_last_try text instead of the parsed message; both
                                // branches pass the whole result to repeatTask once the user
                                // accepts.
                                if (res.isRequireCan && (res.command is DiscoverCommand || res.command is ReadToProcessCommand)) {
                                    appMessageViewer.showMessage(
                                        view,
                                        view.context.getString(R.string.pin1_last_try),
                                        {
                                            Log.i(TAG, "Error accepted by client ${pe.message}")
                                            res.command.commandRepeater?.repeatTask(res)
                                        }, isError = true
                                    )
                                } else {
                                    appMessageViewer.showMessage(
                                        view,
                                        pe.message,
                                        {
                                            Log.i(TAG, "Error accepted by client ${pe.message}")
                                            res.command.commandRepeater?.repeatTask(res)
                                        }, isError = true
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } else appMessageViewer.showMessage(
            view,
            R.string.card_err_tag_unread
        )
    }

    /**
     * Executes a command on the last tag without progress display or card saving.
     */
    fun execArbitraryCommand(view: View, cmd: Command): IdCardEngine.CommandResult? {
        // Bypasses nextCommand, readyCommand, progress display and card saving, and returns null
        // if no tag has been read yet.
        return lastTag?.let {
            Log.d(TAG, "execArbitraryCommand: execute command=${cmd.commandType}")

            idCardEngine.execute(it, cmd)
        }
    }

    /**
     * nextCommand is consumed once and cleared before it runs, so the next tag will not repeat it.
     * A tag that arrives with none set gets null, and nothing runs.
     */
    private fun extractCommand(): Command? {
        val cmd = nextCommand
        nextCommand = null
        Log.d(TAG, "extractCommand: ${cmd?.commandType}")
        return cmd
    }

    /**
     * Order matters: readyCommand is cleared first so a failure leaves it null, the engine is set
     * up, and a missing command returns before any progress is shown.
     */
    private fun startRoutTag(tag: Tag): IdCardEngine.CommandResult? {
        readyCommand = null

        idCardEngine.setup()

        val command = extractCommand() ?: return null
        Log.d(TAG, "startRoutTag: command=${command.commandType}")

        // use closes the progress even if execution throws. A loadTitleId of 0 or below falls back
        // to the app name, and the block's value is the engine result returned by also.
        return ProgressManager(
            progressViewer, ProgressViewer.ProgressParameters(
                appMessageViewer.toolApp.getString(
                    if (command.loadTitleId > 0) command.loadTitleId
                    else R.string.app_name
                ),
                appMessageViewer.toolApp.getString(command.loadMessageId),
                command.minProgressShowTime
            ),
            this,
        ).use { progress ->
            Log.d(TAG, "startRoutTag: execute command=${command.commandType}")
            idCardEngine.execute(tag, command)?.also {
                if (it.result) {
                    readyCommand = command
                    command.card?.also { card ->
                        if (cardProvider.currentCardSerial != card.serial) {
                            saveCard(card) { saved ->
                                (appMessageViewer.activity as EventLogger).logEventCardRegistered(saved)
                            }
                            // Runs whether or not saveCard stored anything, so an incomplete card
                            // still becomes current.
                            cardProvider.setCurrentCard(card)
                        }
                    }

                    // A successMessageId of 0 means no result message is set.
                    if (command.successMessageId != 0)
                        progress.resultMessage = appMessageViewer.toolApp.getString(command.successMessageId)

                    progress.status = true
                }
            }
        }
    }

    override fun onClick(v: View) {

    }

    /**
     * Incomplete cards are skipped, and postFunc is then never called, so no registration event is
     * logged.
     */
    private fun saveCard(card: Card, postFunc: (Card) -> Unit) {
        if (card.isCompleted) {
            CardDbUnit(appMessageViewer.toolApp).saveCard(card, postFunc)
        }
    }

    companion object {
        private const val TAG = "CardCommander"
    }
}
