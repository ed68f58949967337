/*
 * Registration reply with the apiKey; UnauthorizedException means it is unregistered.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class RegisterResponse(val apiKey: String)
