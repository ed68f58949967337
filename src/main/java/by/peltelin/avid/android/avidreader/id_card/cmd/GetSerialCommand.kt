/*
 * Reads the card serial by selecting the application and then requesting SERIAL; subclasses append
 * authentication operations to this list.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

open class GetSerialCommand(commandType: CommandType, commandRepeater: CommandRepeater?) : Command(commandType, commandRepeater) {
    /**
     * Stays 0 until setSuccessResId is called, so successMessageId is 0 by default.
     */
    private var successResId: Int = 0

    constructor(commandRepeater: CommandRepeater) : this(CommandType.GetSerial, commandRepeater)

    override val loadMessageId: Int get() {
        return R.string.card_check
    }

    override val successMessageId: Int get() {
        return  successResId
    }

    fun setSuccessResId(resId: Int) {
        successResId = resId
    }

    override val minProgressShowTime: Int get() {
        return 1
    }

    /**
     * The SERIAL operation is named COMMAND, so its result can later be read with
     * findOperation(COMMAND); each call consumes two tags.
     */
    private fun generateGetSerialCommand(): List<InOperation> {
        return listOf(InOperation("SELECT_KTA", "SELECT_KTA", "", "", generateSimpleTag()),
            InOperation(COMMAND, "SERIAL", "", "", generateSimpleTag()))
    }

    /**
     * The step is ignored; every step yields the same two operations.
     */
    open override fun getOperations(step: Int): List<InOperation> {
        return generateGetSerialCommand()
    }

    companion object {
        const val COMMAND = "GetSerial"
    }
}
