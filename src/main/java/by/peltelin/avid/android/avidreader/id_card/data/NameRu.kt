package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

@Serializable
data class NameRu(
    val familyName: String,
    val givenName: String,
    val middleName: String
) {
    /**
     * Computed getter, not serialized; an empty middleName leaves a trailing space.
     */
    val name: String
        get() = "$familyName $givenName $middleName"

    // Serialized, but not part of equals/hashCode/copy
    val friendlyName: String = "$givenName $familyName"
}
