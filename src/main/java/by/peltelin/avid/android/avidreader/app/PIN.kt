/*
 * Models a PIN as a parcelable pair of type and value, plus a top-level check that a PIN has a
 * value, exposed to Java as class PinKt.
 */
@file:JvmName("PinKt")

package by.peltelin.avid.android.avidreader.app

import android.os.Parcel
import android.os.Parcelable

open class PIN(val pinType: PinType, val pinValue: String) : AutoCloseable, Parcelable {
    override fun close() {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order, type name then value, must match the read order in createFromParcel.
        parcel.writeString(pinType.name)
        parcel.writeString(pinValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PIN> = object : Parcelable.Creator<PIN> {
            override fun createFromParcel(parcel: Parcel): PIN =
                        PIN(PinType.valueOf(parcel.readString()!!), parcel.readString()!!)

            override fun newArray(size: Int): Array<PIN?> = arrayOfNulls(size)
        }
    }
}

/**
 * Returns false for null and for an empty value.
 */
fun isFilled(pin: PIN?) = pin != null && pin.pinValue.isNotEmpty()
