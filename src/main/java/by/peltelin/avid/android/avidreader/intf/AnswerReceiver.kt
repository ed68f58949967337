package by.peltelin.avid.android.avidreader.intf

/**
 * Answer of a yes/no question: receiveYes on OK, cancel otherwise.
 */
interface AnswerReceiver : Cancellable {
    fun receiveYes()
}
