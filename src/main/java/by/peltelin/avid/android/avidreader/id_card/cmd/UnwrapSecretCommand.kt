/*
 * Builds the operations that ask the card to unwrap a challenge after PIN authentication. The
 * challenge arrives as Base64 and is decoded to bytes, then turned into hex with a fixed header in
 * front. The result goes into the UNWRAP operation's JSON, after the base authentication
 * operations.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

import android.util.Base64

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.id_card.InOperation
import by.peltelin.avid.android.avidreader.intf.CommandRepeater
import by.peltelin.avid.android.avidreader.intf.SecretReceiver
import by.peltelin.avid.android.avidreader.util.CommonUtils

class UnwrapSecretCommand(
        pin: PIN,
        var challengeBase64: Lazy<String>,
        val cardSerial: String? = null,
        val secretReceiver: SecretReceiver,
        commandRepeater: CommandRepeater
) : BaseAuthCommand(CommandType.UnwrapSecret, pin, commandRepeater) {

    override fun getOperations(step : Int): List<InOperation> {
        return super.getOperations(step) + generateUnwrapCommand(formatChallenge(challengeBase64.value))
    }

    private fun formatChallenge(challengeBase64: String) : String {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException.
        val challenge = Base64.decode(challengeBase64, Base64.DEFAULT)
        return HEADER + CommonUtils.toHex(challenge)
    }

    private fun generateUnwrapCommand(challengeHex : String) : List<InOperation> {
        return listOf(InOperation(
                COMMAND,
                COMMAND,
                """{"wrapped": {"hex": "$challengeHex"}}""",
                "", generateSimpleTag())
        )
    }

    override val loadMessageId: Int = R.string.card_unwrap_secret

    override val successMessageId: Int = 0

    companion object {
        const val COMMAND = "UNWRAP"
        private const val HEADER = "00000000000000000000000000000000"
        private const val TAG = "UnwrapSecretCommand"
    }
}
