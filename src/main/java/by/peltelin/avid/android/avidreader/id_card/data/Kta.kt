/*
 * Bundles string fields and nested Eid and Esign values into one serializable record.
 */
package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

/**
 * Renaming a property changes its default serialized key.
 */
@Serializable
data class Kta(
        /**
         * Config
         */
        val cfg: String,
        val eid: Eid,
        val esign: Esign,
        /**
         * Serial number
         */
        val serial: String,
        val so: String,
        val so_sign_cert: String,
        val so_sign_cert_chain: String
)
