/*
 * Pairs a DeviceInfo with an IdcardStatement in one serializable object, with both fields required
 * and non-null.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class CardRegisterInfo(val deviceInfo: DeviceInfo, val idcardStatement: IdcardStatement)
