/*
 * Parcelable carrier for a cloud request, passed as an Intent extra by MessagingWorker. Fields are
 * written and read in declaration order, so writeToParcel and createFromParcel must change
 * together.
 */
package by.peltelin.avid.android.avidreader.push

import android.os.Parcel
import android.os.Parcelable

data class DataMessage(val messageId: String,
                       val title: String,
                       val certId: String = "",
                       val dataContainer: String ="",
                       val requestId: Long = 0L,
                       val requestType: String = "") :  Parcelable {

    /**
     * The no-arg form leaves every string field empty and requestId at 0.
     */
    constructor() : this("", "", "")

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageId)
        parcel.writeString(title)
        parcel.writeString(certId)
        parcel.writeString(dataContainer)
        parcel.writeLong(requestId)
        parcel.writeString(requestType)
    }

    companion object CREATOR : Parcelable.Creator<DataMessage> {
        override fun createFromParcel(parcel: Parcel): DataMessage {
            // Null strings read back as empty strings, so a restored message never holds null.
            return DataMessage(parcel.readString()?:"",
                parcel.readString()?:"",
                parcel.readString()?:"",
                parcel.readString()?:"",
                parcel.readLong(),
                parcel.readString()?:"")
        }

        /**
         * Returns a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<DataMessage?> {
            return arrayOfNulls(size)
        }
    }
}
