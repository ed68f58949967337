/*
 * Holds a family and given name, and joins them with spaces in two orders.
 */
package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

@Serializable
data class NameLa(
    val familyName: String,
    val givenName: String
) {
    // Serialized, but not part of equals/hashCode/copy
    val friendlyName: String = "$givenName $familyName"

    /**
     * Family name comes first. It is computed on each read and is not serialized.
     */
    val name: String
        get() = "$familyName $givenName"
}
