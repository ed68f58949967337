/*
 * Carries one non-null challenge string that kotlinx.serialization encodes and decodes under the
 * property name challenge.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class CardCertResponse (val challenge: String)
