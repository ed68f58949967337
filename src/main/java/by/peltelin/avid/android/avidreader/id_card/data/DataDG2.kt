/*
 * Holds one document record's fields, including a structured place of birth and an accompanying
 * random string.
 */
package by.peltelin.avid.android.avidreader.id_card.data

data class DataDG2(
	val type : String,
	val issuingState : String,
	val serialNumber : String,
	val dateOfIssuance : String,
	val dateOfExpiry : String,
	val issuanceBoard : String,
	val citizenship : String,
	val placeOfBirth : PlaceOfBirth,
	val random : String
)
