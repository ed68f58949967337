/*
 * Records app events: app start, and card registration and activation.
 */
package by.peltelin.avid.android.avidreader.intf

import by.peltelin.avid.android.avidreader.db.Card

interface EventLogger {
    fun logEventAppStart()
    fun logEventCardRegistered(card: Card)
    fun logEventCardActivated(card: Card)
}
