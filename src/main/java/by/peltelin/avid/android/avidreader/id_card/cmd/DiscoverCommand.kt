/*
 * Imports a card in one step: it drops the inherited serial and auth operations and returns a
 * single IMPORT_CARD operation for step 1, and an empty list for any other step.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class DiscoverCommand(
    pin: PIN,
    can: PIN?,
    commandRepeater: CommandRepeater
) : AuthByPinCanCommand(CommandType.DiscoverCard, pin, can, commandRepeater) {

    companion object{
        const val STEP_IMPORT = 1
    }

    /**
     * Reading any of these lateinit fields before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sn: String
    lateinit var expiryDate: String
    lateinit var birthDate: String

    override val loadTitleId: Int get() {
        return R.string.card_reading
    }
    override val loadMessageId: Int get() {
        return R.string.doNotMoveCard
    }

    override val successMessageId: Int get() {
        return R.string.card_load_success
    }

    override fun getOperations(step: Int): List<InOperation> {
        return when (step) {
            STEP_IMPORT -> generateImportCommands()
            else -> listOf<InOperation>()
        }
    }

    /**
     * The PIN1 credential uses the base-class pin, which holds the CAN value when a CAN was passed
     * and PIN1 otherwise.
     */
    private fun generateImportCommands() : List<InOperation> {
        return listOf(
            InOperation("Read:OP_IMPORT_CARD",
                "IMPORT_CARD",
                "",
                "{\"PIN1\": \"${pin.pinValue}\"}",
                generateSimpleTag()),
        )
    }

}
