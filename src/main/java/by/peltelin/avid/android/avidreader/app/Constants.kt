/*
 * Holds compile-time values the app shares: request codes, Intent extra keys, dialog result
 * strings, broadcast actions, notification identifiers, build switches and timing intervals.
 */
package by.peltelin.avid.android.avidreader.app

object Constants {

    /**
     * Request codes are plain ints, so any two handled by the same result or PendingIntent
     * callback must stay distinct for the caller to tell them apart.
     */
    const val NOTIFY_REQUEST_CODE = 901
    const val UPDATE_REQUEST_CODE = 111
    const val BIOMETRIC_REQUEST_CODE = 501

    const val BOAUTH2_URL_SCHEME = "boauth2://"

    /**
     * Dialog results are matched as exact strings, so case and punctuation such as the colon in
     * the PIN values count.
     */
    const val DIALOG_RESULT_OK = "OK"
    const val DIALOG_RESULT_CANCEL = "CANCEL"
    const val DIALOG_RESULT_PIN_N1 = "PIN:1"
    const val DIALOG_RESULT_PIN_N2 = "PIN:2"
    const val DIALOG_RESULT_CARD = "CARD"
    const val DIALOG_RESULT = "dialog:result"

    /**
     * Extra keys share one namespace within an Intent or Bundle, so two extras given the same key
     * would overwrite each other.
     */
    const val EXTRA_CACHED_PIN = "extra.idcardreader.cached_pin"
    const val EXTRA_PIN = "extra.idcardreader.pin"
    const val EXTRA_TASK = "extra.idcardreader.task"
    const val EXTRA_AUTH_TASK = "extra.idcardreader.authtask"
    const val EXTRA_STATUS = "extra.idcardreader.status_ext"
    const val EXTRA_CARD = "extra.idcardreader.idcard"
    const val EXTRA_CARD_LIST = "extra.idcardreader.idcard.list"
    const val EXTRA_PIN_TYPE = "extra.idcardreader.pin_type"
    const val EXTRA_DIALOG_TITLE = "extra.idcardreader.title"
    const val EXTRA_DIALOG_MESSAGE = "extra.idcardreader.message"
    const val EXTRA_DIALOG_OPERATION = "extra.idcardreader.operation"
    const val EXTRA_DIALOG_POSITIVE_TEXT = "extra.idcardreader.positive.text"
    const val EXTRA_DIALOG_ERROR ="extra.idcardreader.error"
    const val EXTRA_DIALOG_SHOW_CANCEL ="extra.idcardreader.showCancel"
    const val EXTRA_HINT = "extra.idcardreader.hint"
    const val EXTRA_DIALOG_SHOW_IMAGE = "extra.idcardreader.showImage"
    const val EXTRA_RECT = "extra.idcardreader.rectangle"
    const val EXTRA_PIN_TYPES ="extra.idcardreader.pin_types"
    const val EXTRA_OPEN_KEYBOARD = "extra.keyboard"
    const val EXTRA_REQUEST_CAN = "extra.request.can"

    const val TASK_CLEAR_ACTIVE = "active.card.clear"

    /**
     * These switches are const, so changing one takes a rebuild rather than a runtime setting.
     */
    const val START_WITHOUT_CARD = true
    const val MEASURE_TIME = true
    const val SSE_TEST = false
    const val REPEAT_PUSH_REGISTRATION = true
    /**
     * 60*60 is computed as Int, then the Long factor makes the product 3,600,000 milliseconds.
     */
    const val REPEAT_PUSH_REGISTRATION_INTERVAL = 60*60*1000L //1 hour


    /**
     * 5 * 1000L gives 5,000 milliseconds.
     */
    const val TASK_START_DELAY = 5 * 1000L  //5 sec

    const val EXTRA_CLOUD_EDS_MESSAGE_DATA = "extra.message.data"
    const val EXTRA_RECEIVER_KEY = "extra.receiver.key"
    const val SIGN_CHANNEL_ID = "by.peltelin.avidcard.tool.sign_channel"
    const val SIGN_NOTIFY_CODE = 201

    const val REQUEST_CLOUD_ASK4PIN_ACTIVITY = 202
    const val REQUEST_CLOUD_ASK4SIGN_ACTIVITY = 203

    const val BROADCAST_SERVER_REQUEST = "by.peltelin.avidcard.tool.broadcastCloudRequest"
    const val BROADCAST_CLOUD_EDS_ASK_PIN = "broadcastCloudAsk4PIN"
    const val BROADCAST_CLOUD_EDS_ASK_SIGN = "broadcastCloudAsk4Sign"
}
