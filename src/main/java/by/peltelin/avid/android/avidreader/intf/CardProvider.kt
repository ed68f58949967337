package by.peltelin.avid.android.avidreader.intf

interface CardProvider : CurrentCardStore {
    val isCurrentCardLoaded: Boolean

    /**
     * "" when no card is loaded.
     */
    val currentCardSerial: String
}
