package by.peltelin.avid.android.avidreader.intf

/**
 * Receives the chosen card, or receiveNoCard when there is none to choose.
 */
interface AnyCardReceiver : CardReceiver {
    fun receiveNoCard()
}
