/*
 * Receives the PINs entered for a sign task and starts the signing on the terminal. receivePINs
 * picks the authentication PIN, builds a repeater, a secret receiver and a signature receiver
 * around one request list, and hands them all to terminal.sign. Cancelling the PIN prompt or the
 * signature receiver only shows the terminal's cancel message.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.view.View

import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.id_card.Signature
import by.peltelin.avid.android.avidreader.intf.PinsReceiver
import by.peltelin.avid.android.avidreader.intf.SignatureReceiver

internal class SignTaskPinsReceiver(
    private val authPin: PIN?,
    private val challenge: String,
    private val card: Card,
    private val terminal: TerminalClient,
    private val view: View,
    private val dialogParams: AppDialogManager.SignDialogParameters,
    private val clientFlow: TerminalClient.ClientFlow,
    private val signTask: SignTask
) : PinsReceiver {

    override fun receivePINs(pin: PIN, secondPin: PIN?) {
        // authPin wins when set, and secondPin is then ignored. If both are null, requireNotNull
        // throws IllegalArgumentException before anything is built.
        val pin1 = requireNotNull(authPin ?: secondPin)
        println("---------- " + challenge + " " + card.serial)

        // The same list instance goes to ExecSignTaskPinsSecretReceiver and to terminal.sign, so
        // both work on one shared list.
        val signReqs: MutableList<Signature> = ArrayList()
        val commandRepeater = ExecSignTaskPinsRepeater(
            terminal, view, dialogParams, clientFlow, challenge, card, authPin, signTask, pin
        )
        val secretReceiver = ExecSignTaskPinsSecretReceiver(clientFlow, signReqs, terminal, view)
        val signatureReceiver = object : SignatureReceiver {
            override fun receiveSignatures(signatures: List<Signature>) {
                // Signatures are passed on with the first entered pin, not with pin1.
                terminal.receiveSignatures(view, clientFlow, card, pin, signatures)
            }

            override fun cancel() {
                terminal.cancelMsg(view)
            }
        }

        terminal.sign(
            view, card, pin1, pin, signReqs, challenge,
            dialogParams, secretReceiver, signatureReceiver,
            commandRepeater
        )
    }

    override fun cancel() {
        terminal.cancelMsg(view)
    }
}
