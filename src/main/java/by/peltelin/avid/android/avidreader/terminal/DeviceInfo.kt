package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

/**
 * The phone and the app as the terminal sees them at registration and detach.
 */
@Serializable
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val appVersion: String,
    val deviceId: String,
)
