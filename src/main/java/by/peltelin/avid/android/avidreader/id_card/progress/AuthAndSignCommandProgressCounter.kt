/*
 * Progress counter for AuthAndSign that counts every operation, whatever its name, against a fixed
 * total of 86. It logs the running count at debug level.
 */
package by.peltelin.avid.android.avidreader.id_card.progress

import android.util.Log

class AuthAndSignCommandProgressCounter: ProgressCounter {
    private var counter = 0
    override val totalProgress: Int = 86

    override fun resetCounter() {
        counter = 0
    }

    override fun countSingleOperation(name: String) {
        counter++
        Log.d("#############", "##### countSingleOperation() counter: $counter")
    }

    override val currentProgress: Int
        get() = counter
}
