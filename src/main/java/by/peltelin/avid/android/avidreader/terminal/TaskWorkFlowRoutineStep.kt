/*
 * Starts one card-registration step by calling registerCardOnTerminal with the terminal's key, the
 * card, and a TaskWorkFlowCardHandler built from every input, including the same client, view and
 * TLS client.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.view.View

import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.db.Card

import tls.Client

suspend fun taskWorkFlowRoutineStep(
    client: TerminalClient,
    view: View,
    tls: Client,
    terminalResource: TerminalResource.Resource,
    card: Card,
    taskData: TaskUrlData,
    loopCount: Int,
    pin: PIN?
) {
    client.registerCardOnTerminal(
        view,
        tls,
        terminalResource.key,
        card,
        TaskWorkFlowCardHandler(client, view, tls, taskData, loopCount, card, terminalResource, pin)
    )
}
