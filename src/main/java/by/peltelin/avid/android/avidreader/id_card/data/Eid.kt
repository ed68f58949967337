/*
 * Serializable record of five strings, each encoded under its property name as key.
 */
package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

@Serializable
data class Eid(
    val DG1: String,
    val DG2: String,
    val DG3: String,
    val DG4: String,
    val DG5: String,
)
