/*
 * Chooses the advice hint to show for the app's status from a string array resource, and pairs it
 * with a caption in a Parcelable Hint. The class remembers the index of the last hint returned. A
 * card-less status always resets that index to the first entry, and every other status draws a
 * random entry that differs from the previous one.
 */
package by.peltelin.avid.android.avidreader.util

import android.os.Parcel
import android.os.Parcelable
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.AvAppStatus

class HintUtils(val appAssistant: AppAssistant) {

    /**
     * Index of the hint last returned. generateNextUniqueRand reads it to avoid repeating a hint.
     */
    private var index = 0
    private val array = appAssistant.context.resources.getStringArray(R.array.hints)

    fun getNextHint(appStatus: AvAppStatus): Hint {
        // The when has no else, so every Status value must appear in one of the branches.
        index = when (appStatus.status.status) {
            AvAppStatus.Status.NO_CARD_LOADED -> {
                0
            }
            AvAppStatus.Status.NO_CARD_ACTIVE,
            AvAppStatus.Status.IDLE,
            AvAppStatus.Status.AUTHORIZED,
            AvAppStatus.Status.AUTHORIZED_WITH_CONTROL -> {
                generateNextUniqueRand()
            }
        }
        return Hint(appAssistant.getString(R.string.advice_caption), array[index])
    }

    data class Hint(val title: String, val description: String) : Parcelable {
        /**
         * Reads the fields in the same order that writeToParcel writes them. A null string here
         * throws.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that the Parcelable machinery finds it on the class.
         */
        companion object CREATOR : Parcelable.Creator<Hint> {
            override fun createFromParcel(parcel: Parcel): Hint {
                return Hint(parcel)
            }

            override fun newArray(size: Int): Array<Hint?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Draws random indices until one differs from the current hint
    private fun generateNextUniqueRand(): Int {
        var res = index
        while (res == index) {
            res = generateNextRand()
        }
        return res
    }

    private fun generateNextRand(): Int {
        val count = array.size
        // Uniform index from 0 to size minus 1.
        return (0 until count).random()
    }
}
