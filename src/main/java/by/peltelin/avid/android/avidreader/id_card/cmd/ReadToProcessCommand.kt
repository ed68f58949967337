package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CardReceiver
import by.peltelin.avid.android.avidreader.intf.CommandRepeater

class ReadToProcessCommand (
    pin: PIN,
    can: PIN?,
    commandRepeater: CommandRepeater,
    cardReceiver: CardReceiver
) : AuthByPinCanCommand(CommandType.LoadProcessCard, pin, can, commandRepeater) {

    companion object{
        const val STEP_BASE_AUTH = 1
        const val STEP_NEXT_READ = 2
    }

    override val loadMessageId: Int get() {
        return R.string.card_reading
    }

    /**
     * Zero, unlike the fixed resource ids the parent classes return.
     */
    override val successMessageId: Int get() {
       return 0
    }

    val cardReceiver: CardReceiver = cardReceiver

    /**
     * Each call builds new operations with new tags, so requesting the same step twice gives
     * different tags.
     */
    override fun getOperations(step: Int): List<InOperation> {
        return when(step) {
            STEP_BASE_AUTH -> super.getOperations(step)
            STEP_NEXT_READ -> generateNextCommands()
            else -> listOf<InOperation>()
        }
    }

    /**
     * Ten READ operations in fixed order: CFG, SO, DS, DSC, then EID_DG1 to EID_DG5 and
     * ESIGN_CERT01. Each takes one tag, so if the first gets 10 the last gets 19. Parameters name
     * the file, and credentials are empty, unlike the AUTH operations of step 1.
     */
    private fun generateNextCommands() : List<InOperation> {
        return listOf(
            InOperation("Read:CFG", "READ", "{\"file\": \"CFG\"}", "", generateSimpleTag()),
            InOperation("Read:SO", "READ", "{\"file\": \"SO\"}", "", generateSimpleTag()),
            InOperation("Read:DS", "READ", "{\"file\": \"DS\"}", "", generateSimpleTag()),
            InOperation("Read:DSC", "READ", "{\"file\": \"DSC\"}", "", generateSimpleTag()),
            InOperation("Read:EID_DG1", "READ", "{\"file\": \"EID_DG1\"}", "", generateSimpleTag()),
            InOperation("Read:EID_DG2", "READ", "{\"file\": \"EID_DG2\"}", "", generateSimpleTag()),
            InOperation("Read:EID_DG3", "READ", "{\"file\": \"EID_DG3\"}", "", generateSimpleTag()),
            InOperation("Read:EID_DG4", "READ", "{\"file\": \"EID_DG4\"}", "", generateSimpleTag()),
            InOperation("Read:EID_DG5", "READ", "{\"file\": \"EID_DG5\"}", "", generateSimpleTag()),
            InOperation("Read:ESIGN_CERT01", "READ", "{\"file\": \"ESIGN_CERT01\"}", "", generateSimpleTag()),
        )
    }
}
