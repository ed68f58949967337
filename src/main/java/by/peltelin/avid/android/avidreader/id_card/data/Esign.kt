/*
 * Serializable record of four strings, each encoded under its property name.
 */
package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

@Serializable
data class Esign(
    val cert01: String,
    val ext: String,
    val name: String,
    val skid01: String,
)
