package by.peltelin.avid.android.avidreader.terminal

/**
 * The challenge (Base64) returned for the card certificate, with the task it belongs to.
 */
data class BAuth2Task(val challenge: String, val params: BAuth2TaskParams)
