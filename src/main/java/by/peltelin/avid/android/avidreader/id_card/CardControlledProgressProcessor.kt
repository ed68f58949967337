/*
 * Turns card transceive events into a StateFlow of per-command progress. A caller first picks the
 * current command type with setNewCommandType, which also zeroes that type's counter. Each later
 * updateProgress call passes the event's operation name to the matching ProgressCounter, then
 * publishes the counter's current and total counts as a CommandProgress.
 */
package by.peltelin.avid.android.avidreader.id_card

import by.peltelin.avid.android.avidreader.id_card.cmd.CommandType
import by.peltelin.avid.android.avidreader.id_card.progress.AuthAndSignCommandProgressCounter
import by.peltelin.avid.android.avidreader.id_card.progress.DiscoverCardProgressCounter
import by.peltelin.avid.android.avidreader.id_card.progress.LoadProcessCardProgressCounter
import by.peltelin.avid.android.avidreader.id_card.progress.ProgressCounter
import by.peltelin.avid.android.avidreader.id_card.progress.ReadAndUnwrapSecretProgressCounter
import by.peltelin.avid.android.avidreader.id_card.progress.UnwrapSecretProgressCounter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CardControlledProgressProcessor {
    private val _commandProgressFlow: MutableStateFlow<CommandProgress?> = MutableStateFlow(null)
    val commandProgressFlow: StateFlow<CommandProgress?> = _commandProgressFlow
    /**
     * Stays null until setNewCommandType runs, and while it is null updateProgress drops every
     * event.
     */
    private var commandType: CommandType? = null

    /**
     * Holds one counter instance per command type, reused across runs of that command, which is
     * why setNewCommandType must reset it before a new run.
     */
    private val counters: Map<CommandType, ProgressCounter> = mapOf(
        CommandType.DiscoverCard to DiscoverCardProgressCounter(),
        CommandType.LoadProcessCard to LoadProcessCardProgressCounter(),
        CommandType.UnwrapSecret to UnwrapSecretProgressCounter(),
        CommandType.ReadAndUnwrapSecret to ReadAndUnwrapSecretProgressCounter(),
        CommandType.AuthAndSign to AuthAndSignCommandProgressCounter()
    )

    /**
     * Switching type does not clear the flow, so collectors keep seeing the previous
     * CommandProgress until the next event is counted.
     */
    fun setNewCommandType(type: CommandType) {
        this.commandType = type
        counters[type]?.let {
            it.resetCounter()
        }
    }

    /**
     * For example, after setNewCommandType(LoadProcessCard), three events publish
     * (LoadProcessCard, 1, 58), then (LoadProcessCard, 2, 58), then (LoadProcessCard, 3, 58). A
     * null event or an unset type leaves the flow untouched.
     */
    fun updateProgress(event: IdCardEngine.TransceiveProgressEvent?) {
        this.commandType?.let { type ->
            event?.let {
                counters[type]?.let { counter ->
                    counter.countSingleOperation(event.opName)
                    // StateFlow skips a value equal to its current one, and CommandProgress is a
                    // data class. So when a counter ignores an operation, as DiscoverCard does for
                    // most names, collectors are not notified.
                    this._commandProgressFlow.value =
                        CommandProgress(type, counter.currentProgress, counter.totalProgress)
                }
            }
        }
    }

    data class CommandProgress(
        val commandType: CommandType,

        val currentProgressOps: Int, // An amount of operations
        val totalProgressOps: Int, // A total amount of operations
    )
}
