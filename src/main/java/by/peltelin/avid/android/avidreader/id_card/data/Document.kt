/*
 * Document keeps the DataDG2 fields except random and derives display text from them: DateUtil
 * formats the dates, and CardDbUnit localizes the place of birth and the type using a Context from
 * the caller.
 */
package by.peltelin.avid.android.avidreader.id_card.data

import android.content.Context

import by.peltelin.avid.android.avidreader.db.CardDbUnit
import by.peltelin.avid.android.avidreader.util.DateUtil

class Document(
	val type : String,
	val issuingState : String,
	val serialNumber : String,
	val dateOfIssuance : String,
	val dateOfExpiry : String,
	val issuanceBoard : String,
	val citizenship : String,
	val placeOfBirth : PlaceOfBirth
) {

	/**
	 * Recomputed on every read, since a getter caches nothing.
	 */
	val dateOfIssuanceStr: String
		get() = DateUtil.localizeDateLongStr(this.dateOfIssuance)

	val dateOfExpiryStr: String
		get() = DateUtil.localizeDateLongStr(this.dateOfExpiry)

	fun getPlaceOfBirthStr(context: Context): String {
		return CardDbUnit.extractPlaceLocalized(context, this.placeOfBirth)
	}

	fun getTypeStrLocalized(context: Context): String {
		return CardDbUnit.extractDocTypeLocalized(context, this.type)
	}
	
	/**
	 * Drops random, so a DataDG2 cannot be rebuilt from this object.
	 */
	constructor(data : DataDG2):this(
		data.type,
		data.issuingState,
		data.serialNumber,
		data.dateOfIssuance,
		data.dateOfExpiry,
		data.issuanceBoard,
		data.citizenship,
		data.placeOfBirth
	)
}
