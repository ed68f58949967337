package by.peltelin.avid.android.avidreader.id_card.data

/**
 * The identification number (lich) is kept as an unparsed String next to random.
 */
data class DataDG1(
	val lich : String,
	val random : String
)
