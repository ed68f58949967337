/*
 * When invoked, returns the first challenge in the list and throws if the list is empty.
 */
package by.peltelin.avid.android.avidreader.terminal

internal class ChallengeBase64Lazy(private val challengeBase64: MutableList<String>) :  Function0<String> {
    override fun invoke(): String {
        println("challengeBase64 lazy")
        return challengeBase64.first()
    }
}
