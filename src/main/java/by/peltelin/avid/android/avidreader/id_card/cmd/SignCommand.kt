/*
 * Builds card operations that sign a batch of hashes with the signing PIN, then writes the card's
 * answers back into the same Signature requests. getOperations puts the base authentication
 * operations first and adds one SIGN operation per request, tagged with that request's hash. After
 * the operations have run, fillSignatures matches each result to its requests by that tag.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.id_card.Operation
import by.peltelin.avid.android.avidreader.id_card.Signature
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.intf.SignatureReceiver
import by.peltelin.avid.android.avidreader.util.CardUtils

class SignCommand(
        pin : PIN,
        val signPin : PIN,
        val signReqs : List<Signature>,
        val cardSerial : String? = null,
        val signatureReceiver: SignatureReceiver,
        commandRepeater: CommandRepeater)
    : BaseAuthCommand(CommandType.signReqs, pin, commandRepeater) {

    /**
     * Reports signPin's type, not the type of the pin passed to the base class.
     */
    override val authPinType : PinType
        get() = signPin.pinType

    override fun getOperations(step : Int) : List<InOperation> {
        return super.getOperations(step) + generateSignCommands()
    }

    private fun generateSignCommands() : List<InOperation> {

        return signReqs.map { s ->
            InOperation(COMMAND, COMMAND,
                    """{"hash":{"hex": "${CardUtils.convertSignatureIn(s.tbsHash!!)}"}}""",
                    """{"PIN2": "${signPin.pinValue}"}""", s.tbsHash)
        }
    }

    override val loadMessageId: Int
        get() = R.string.card_sign

    override val successMessageId : Int
        get() = if (signReqs.size == 1) R.string.card_sign_success else R.string.card_sign_success_m

    fun fillSignatures() {
      for (r : Operation in result) {
          if (r.name == COMMAND)
            putResult(r.tag, r.result)
      }
    }

    private fun putResult(tag : String?, signature : ByteArray?) {
        if (signature != null) {
            // Every request with an equal hash gets the same signature, and a null signature
            // leaves the requests unsigned.
            for (req : Signature in signReqs.filter { it.tbsHash == tag }) {
                req.sign = CardUtils.convertSignatureOut(signature)
            }
        }
    }

    companion object {
        const val COMMAND = "SIGN"
        private const val TAG = "SignCommand"
    }
}
