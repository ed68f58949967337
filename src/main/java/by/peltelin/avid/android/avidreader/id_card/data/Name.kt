package by.peltelin.avid.android.avidreader.id_card.data

import kotlinx.serialization.Serializable

/**
 * The holder's name in Latin letters, Belarusian and Russian.
 */
@Serializable
data class Name(
    val la: NameLa,
    val be: NameBe,
    val ru: NameRu
)
