/*
 * Single callback, onFinish, that is handed the HceResult when work ends.
 */
package by.peltelin.avid.android.avidreader.intf

interface HceResultReceiver {
    fun onFinish(result: HceResult)
}
