package by.peltelin.avid.android.avidreader.intf

/**
 * Receives the secret the card unwrapped, Base64-encoded.
 */
interface SecretReceiver : Cancellable {
    fun receiveSecret(secret: String)
}
