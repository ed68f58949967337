/*
 * Holds the app's current card and authorization state as a StatusExt and turns it into
 * user-facing text. Setting status stores the value, builds a StatusInfo from string resources,
 * and hands it to every registered listener on a single-lane background dispatcher. statusInfo can
 * also be read directly at any time; each read resolves the short, description and message strings
 * again from the current status. Status and StatusExt implement Parcelable so the state can be
 * written to and read from a Parcel.
 */
package by.peltelin.avid.android.avidreader.app

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import by.peltelin.avid.android.avidreader.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Application status.
 *
 * "Status" is a some kind of application's business-logic state.
 *
 * AvAppStatus allows listening to the change of "Status".
 */
class AvAppStatus(private val appContext: Context) {

    /**
     * Written to a Parcel by constant name, so renaming a constant makes older parcels fail in
     * valueOf, while reordering the constants is harmless.
     */
    enum class Status : Parcelable {
        NO_CARD_LOADED,
        NO_CARD_ACTIVE,
        IDLE,
        AUTHORIZED,
        AUTHORIZED_WITH_CONTROL;

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.name)
        }

        /**
         * Reads back the name written by writeToParcel; a missing or unknown name throws instead
         * of returning a default.
         */
        companion object CREATOR : Parcelable.Creator<Status> {
            override fun createFromParcel(parcel: Parcel): Status {
                return Status.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Status?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Ext status means "status" + "details".
     */
    data class StatusExt(val status: Status,
                         val details: String? = null) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order here (status name, then details) must match the read order in
         * CREATOR.createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            status.writeToParcel(dest, flags)
            dest.writeString(details)
        }

        /**
         * True only for the two no-card states; isCardReadyStatus is its exact negation.
         */
        fun isNoCardStatus(): Boolean {
            return when(this.status){
                AvAppStatus.Status.NO_CARD_LOADED -> true
                AvAppStatus.Status.NO_CARD_ACTIVE -> true
                else -> false
            }
        }

        val isCardReadyStatus: Boolean get() {
            return when(this.status){
                AvAppStatus.Status.NO_CARD_LOADED -> false
                AvAppStatus.Status.NO_CARD_ACTIVE -> false
                else -> true
            }
        }

        /**
         * True for AUTHORIZED and AUTHORIZED_WITH_CONTROL, so every authorized status is also
         * card-ready.
         */
        val isCardAuthorized: Boolean get() {
            return when(this.status){
                Status.AUTHORIZED -> true
                Status.AUTHORIZED_WITH_CONTROL -> true
                else -> false
            }
        }

        companion object CREATOR : Parcelable.Creator<StatusExt> {
            override fun createFromParcel(parcel: Parcel): StatusExt {
                return StatusExt(Status.CREATOR.createFromParcel(parcel), parcel.readString())
            }

            override fun newArray(size: Int): Array<StatusExt?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Snapshot of a status plus its three resolved texts, built by statusInfo and passed to
     * listeners.
     */
    class StatusInfo(val status: StatusExt, val short: String, val description: String, val message: String)

    /**
     * Called on a background thread of the status dispatcher, not the main thread, so an
     * implementation that updates views must post to the main thread itself.
     */
    interface StatusChangeListener {
        fun onStatusChange(status: StatusInfo)
    }

    /**
     * Starts as NO_CARD_LOADED with no details; only the status setter changes it.
     */
    private var _status: StatusExt = StatusExt(Status.NO_CARD_LOADED)

    var status: StatusExt
        get() {
            return _status
        }
        set(newStatus) {
            _status = newStatus

            Log.i(TAG, "status change: " + newStatus)
            // Listeners are notified asynchronously, one event at a time in the order of the sets,
            // each with the info of the status it was set to.
            val info = statusInfo
            CoroutineScope(events).launch {
                raiseEvent(info)
            }
        }

    /**
     * Single-lane view of Dispatchers.Default: events run on a background thread but never two at
     * once.
     */
    private val events = Dispatchers.Default.limitedParallelism(1)

    /**
     * A set, so adding the same listener twice registers it once, and removing a listener that was
     * never added does nothing.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArraySet<StatusChangeListener>()

    fun addListener(listener: StatusChangeListener) {
        Log.i(TAG, "addListener: " + listener)
        listeners.add(listener)
    }

    fun removeListener(listener: StatusChangeListener) {
        Log.i(TAG, "removeListener: " + listener)
        listeners.remove(listener)
    }

    private fun raiseEvent(s: StatusInfo) {
        // Iterates a copy, so a listener that adds or removes listeners during its callback
        // changes only later events.
        for (l: StatusChangeListener in listeners.toList()) {
            l.onStatusChange(s)
        }
    }

    /**
     * Built fresh on every read from the current status and appContext, with no caching, so the
     * strings follow whatever resources are current at the time of the read.
     */
    val statusInfo: StatusInfo
        get() {
            val s = status
            Log.i(TAG, "getStatusInfo: " + s)

            return StatusInfo(s, getShort(s), getDescription(s), getMessage(s))
        }

    private fun getShort(s: StatusExt): String {
        return when (s.status) {
            Status.NO_CARD_LOADED -> appContext.getString(R.string.app_status_no_card_loaded_short)

            Status.NO_CARD_ACTIVE -> appContext.getString(R.string.app_status_no_card_active_short)

            Status.IDLE -> appContext.getString(R.string.app_status_idle_short)

            // Both authorized states share one short label, and details are not used for it.
            Status.AUTHORIZED -> generateAuthorizationShort(s)

            Status.AUTHORIZED_WITH_CONTROL -> generateAuthorizationShort(s)
        }
    }

    private fun generateAuthorizationShort(s: StatusExt): String {
        return appContext.getString(R.string.app_status_authorized_short)
    }

    private fun getDescription(s: StatusExt): String {
        return when (s.status) {
            Status.NO_CARD_LOADED -> appContext.getString(R.string.app_status_no_card_loaded_descr)

            Status.NO_CARD_ACTIVE -> appContext.getString(R.string.app_status_no_card_active_descr)

            Status.IDLE -> appContext.getString(R.string.app_status_idle_descr)

            Status.AUTHORIZED -> generateAuthorizationInfo(s)

            Status.AUTHORIZED_WITH_CONTROL -> generateAuthorizationInfo(s)
        }
    }

    /**
     * Inserts details into a format string; the same text serves both authorized states, unlike
     * getMessage.
     */
    private fun generateAuthorizationInfo(s: StatusExt): String {
        return appContext.getString(R.string.app_status_authorized_descr_f, s.details)
    }

    private fun getMessage(s: StatusExt): String {
        return when (s.status) {
            Status.NO_CARD_LOADED -> appContext.getString(R.string.app_status_no_card_loaded_msg)

            Status.NO_CARD_ACTIVE -> appContext.getString(R.string.app_status_no_card_active_msg)

            Status.IDLE -> appContext.getString(R.string.app_status_idle_msg)

            Status.AUTHORIZED -> generateAuthorizationMsg(s)

            // The only place where AUTHORIZED_WITH_CONTROL produces different text from
            // AUTHORIZED.
            Status.AUTHORIZED_WITH_CONTROL -> generateAuthorizationCtrlMsg(s)
        }
    }

    private fun generateAuthorizationMsg(s: StatusExt): String {
        return appContext.getString(R.string.app_status_authorized_msg_f, s.details)
    }

    private fun generateAuthorizationCtrlMsg(s: StatusExt): String {
        return appContext.getString(R.string.app_status_authorized_ctrl_msg_f, s.details)
    }

    companion object {
        private const val TAG = "AvAppStatus"
    }
}
