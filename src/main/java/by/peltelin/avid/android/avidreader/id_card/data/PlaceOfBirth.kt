package by.peltelin.avid.android.avidreader.id_card.data

/**
 * Place of birth in Belarusian and Russian; either may be "".
 */
data class PlaceOfBirth(
	val be : String,
	val ru : String
)
