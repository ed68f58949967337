/*
 * A suspend function value that opens the auth redirect URL in the terminal's web browser and
 * ignores its scope argument.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.view.View

import kotlinx.coroutines.CoroutineScope

internal class ShowAuthRedirectAction(
    private val terminal: TerminalClient,
    private val view: View,
    private val authRedirectURL: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        terminal.showWebBrowser(view, authRedirectURL)
    }
}
