/*
 * Detach request: device info plus launchMode, which may be null.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class DetachRequest(val deviceInfo: DeviceInfo, val launchMode: String?)
