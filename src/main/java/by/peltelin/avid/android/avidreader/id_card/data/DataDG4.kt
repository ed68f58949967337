/*
 * Pairs a date of birth string with a random string.
 */
package by.peltelin.avid.android.avidreader.id_card.data

data class DataDG4(
	val dateOfBirth : String,
	val random : String
)
