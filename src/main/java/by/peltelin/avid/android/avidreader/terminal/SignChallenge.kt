/*
 * Callable that returns the challenge string passed to its constructor, as is.
 */
package by.peltelin.avid.android.avidreader.terminal

internal class SignChallenge(private val challengeBase64: String) : () -> String {
    override fun invoke(): String {
        return challengeBase64
    }
}
