/*
 * Pairs a sex value string with a random string.
 */
package by.peltelin.avid.android.avidreader.id_card.data

data class DataDG5(
	val sex : String,
	val random : String
)
