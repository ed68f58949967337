/*
 * Groups three name records together with their own random string.
 */
package by.peltelin.avid.android.avidreader.id_card.data

data class DataDG3(
	val be : NameBe,
	val ru : NameRu,
	val la : NameLa,
	val random : String
)
