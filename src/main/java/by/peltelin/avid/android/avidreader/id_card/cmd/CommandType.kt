/*
 * Kinds of card command; each Command subclass passes one to the base constructor.
 */
package by.peltelin.avid.android.avidreader.id_card.cmd

enum class CommandType {
    GetSerial,
    LoadProcessCard,
    DiscoverCard,
    ChangePin,
    UnlockPin,
    UnwrapSecret,
    signReqs,
    UnwrapAndSign,
    AuthAndSign,
    AuthByCan,
    ReadAndUnwrapSecret
}
