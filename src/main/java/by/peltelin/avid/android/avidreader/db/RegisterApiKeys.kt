/*
 * Serializable wrapper that holds ApiKey entries under the field register.
 */
package by.peltelin.avid.android.avidreader.db

import kotlinx.serialization.Serializable

@Serializable
data class RegisterApiKeys (val register: List<ApiKey>)
