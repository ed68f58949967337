/*
 * Base type for card commands: subclasses supply the operations for a given step and the message
 * ids to show, while the result list holds Operation results that the find helpers search by name.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.id_card.Operation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.util.CommonUtils

abstract class Command(commandType: CommandType, commandRepeater: CommandRepeater?) {
    var card: Card? = null
    val commandType:CommandType = commandType
    val commandRepeater = commandRepeater
    val result = mutableListOf<Operation>()
    var serial: String? = null

    /**
     * Shared by every Command instance, so tags run 0, 1, 2 and so on across all commands in the
     * process.
     */
    companion object {
        private var counter = 0
    }

    protected fun generateSimpleTag() : String {
        return counter++.toString()
    }

    /**
     * Returns the bytes of the first result with that name, or null when none matches.
     */
    fun findOperation(name : String) : ByteArray? {
        return result.firstOrNull{it.name == name }?.result
    }

    /**
     * A missing result becomes an empty string instead of null.
     */
    fun findOperationBase64(name : String) : String {
        return findOperation(name)?.let {
            CommonUtils.toBase64(it)
        } ?: ""
    }

    /**
     * Keeps every match, so duplicate names all come back; results with a null name never match.
     */
    fun findOperations(name : String) : List<Operation> = result.filter { it.name?.equals(name) ?: false }

    open val loadTitleId : Int get() {return 0}

    abstract val loadMessageId : Int

    abstract fun getOperations(step : Int = 1) : List<InOperation>

    abstract val successMessageId : Int

    open val minProgressShowTime : Int get() {return 0}

    open val authPinType : PinType get() {return PinType.PIN1}
}
