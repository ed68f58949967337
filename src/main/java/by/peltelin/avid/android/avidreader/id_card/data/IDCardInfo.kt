/*
 * Holds a card's serial number and certificate as strings for kotlinx.serialization encoding.
 */
package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

@Serializable
data class IDCardInfo(
        /**
         * Serial number
         */
        val serial: String,
        /**
         * Certificate
         */
        val cert01: String
)
