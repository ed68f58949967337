/*
 * Carries SignTaskParams plus an optional PIN1, which decodes to null when the field is absent.
 */
package by.peltelin.avid.android.avidreader.terminal

import kotlinx.serialization.Serializable

@Serializable
data class SignTask(
    val PIN1: String? = null,
    val params: SignTaskParams,
)
