/*
 * Parent of the receiver interfaces; each adds its own receive call.
 */
package by.peltelin.avid.android.avidreader.intf

interface Cancellable {
    fun cancel()
}
