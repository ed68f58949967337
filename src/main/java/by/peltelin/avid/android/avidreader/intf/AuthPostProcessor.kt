/*
 * Declares a single-method callback that receives a TerminalClient.ClientFlow, a Bauth3Session and
 * the AuthDialogParameters together for further processing.
 */
package by.peltelin.avid.android.avidreader.intf

import auth.Bauth3Session

import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.terminal.TerminalClient

interface AuthPostProcessor {
    fun process(clientFlow: TerminalClient.ClientFlow, session: Bauth3Session, dialogParams: AppDialogManager.AuthDialogParameters)
}
