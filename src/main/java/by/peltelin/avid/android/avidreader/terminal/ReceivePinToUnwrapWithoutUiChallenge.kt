/*
 * Zero-argument function that hands back its constructor's challenge string without any change.
 */
package by.peltelin.avid.android.avidreader.terminal

internal class ReceivePinToUnwrapWithoutUiChallenge(private val challengeBase64: String) :
    () -> String {
    override fun invoke(): String {
        return challengeBase64
    }
}
