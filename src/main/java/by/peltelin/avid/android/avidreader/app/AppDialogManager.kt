package by.peltelin.avid.android.avidreader.app

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.intf.AnswerReceiver
import by.peltelin.avid.android.avidreader.intf.CardReceiver
import by.peltelin.avid.android.avidreader.intf.PinChangeReceiver
import by.peltelin.avid.android.avidreader.intf.PinReceiver
import by.peltelin.avid.android.avidreader.intf.PinUnlockReceiver
import by.peltelin.avid.android.avidreader.intf.PinsReceiver
import by.peltelin.avid.android.avidreader.intf.ProgressHolder
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import by.peltelin.avid.android.avidreader.ui.BaseActivity
import by.peltelin.avid.android.avidreader.ui.CardDtlDialog
import by.peltelin.avid.android.avidreader.ui.PinChangeDialog
import by.peltelin.avid.android.avidreader.ui.PinLoginDialog
import by.peltelin.avid.android.avidreader.ui.PinLoginMulTypeDialog
import by.peltelin.avid.android.avidreader.ui.PinUnlockDialog
import by.peltelin.avid.android.avidreader.ui.ProgressDialog
import by.peltelin.avid.android.avidreader.ui.QuestionDialog
import by.peltelin.avid.android.avidreader.ui.SelectCardDialog
import by.peltelin.avid.android.avidreader.ui.StatusDtlDialog
import by.peltelin.avid.android.avidreader.ui.TerminalAuthDialog
import by.peltelin.avid.android.avidreader.ui.TerminalSignDialog
import by.peltelin.avid.android.avidreader.ui.TerminalSignExtDialog
import by.peltelin.avid.android.avidreader.util.CommonUtils.parcelable
import by.peltelin.avid.android.avidreader.util.HintUtils
import com.marcoscg.licenser.Library
import com.marcoscg.licenser.License
import com.marcoscg.licenser.LicenserDialog
import com.michaelflisar.changelog.ChangelogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

/**
 * Every show method follows the same order: switch to the UI thread, register a fragment result
 * listener under a request key, then show the dialog. The dialog answers with a bundle whose
 * "dialog:result" is "OK" or "CANCEL". The constructor casts the activity to ProgressHolder, so an
 * activity that does not implement it fails with ClassCastException on construction.
 */
class AppDialogManager(activity: BaseActivity) : AppMessageViewer(activity) {
    /**
     * Used to control activity's progress dialog
     */
    private val progressHolder = activity as ProgressHolder

    /////////////////////////////////////////////////////////////////////////////
    /// About dialogs

    /**
     * Show progress dialog with given parameters.
     * @param params title and message shown in the Progress Dialog
     */
    fun showProgressDialog(
        lifecycleOwner: LifecycleOwner,
        params: ProgressViewer.ProgressParameters,
        customTag: String? = null,
        cancelListener: View.OnClickListener? = null
    ) {
        // Example: with customTag null, the tag is "ProgressDialog" and the request key is
        // "key:ProgressDialog".
        val tag = customTag ?: "ProgressDialog"
        val requestKey = "key:$tag"

        // runOnUiThread runs the block at once when already on the main thread, and posts it
        // otherwise. Fragment transactions below must run on the main thread.
        activity.runOnUiThread {
            Log.d(TAG, "showProgressDialog: ${params.title} - ${params.message}")

            // Dismisses the dialog held under the default tag before a new one is created, so the
            // new dialog itself is never the one dismissed here.
            hideProgressDialog()

            val fragmentManager = supportFragmentManager
            // The listener is bound to lifecycleOwner. It only fires while that owner is at least
            // STARTED and is removed once it is destroyed. A new registration under the same key
            // replaces the old one.
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showProgressDialog: got requestKey=$resultKey")

                // The result key and its values "OK" and "CANCEL" must match what the dialog
                // fragments put into the bundle.
                when (val result = bundle.getString("dialog:result")) {
                    "CANCEL" -> {
                        // The cancel listener receives a null View, so implementations must not
                        // rely on the argument.
                        cancelListener?.onClick(null)
                    }
                    else -> {
                        // The progress dialog reports nothing but "CANCEL" that is acted on. Any
                        // other value is only logged.
                        Log.w(TAG, "showProgressDialog: unknown result=$result")
                    }
                }
            }

            val progressDialog = ProgressDialog.create(this, requestKey, params)
            progressDialog.show(fragmentManager, tag)
            // The holder is told about the new dialog only after show() has been called on it.
            progressHolder.replaceProgressDialog(progressDialog, params)

            Log.i(TAG, "showProgressDialog: $progressDialog")
        }
    }

    fun hideProgressDialog(tag: String = "ProgressDialog") {
        Log.i(TAG, "hideProgressDialog")
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss would throw
        // after the activity has saved its state. On the UI thread it follows a show posted
        // before it; the dialog held under this tag is dismissed even while its show transaction
        // is pending and the tag finds no fragment yet. The safe cast makes a missing or different
        // fragment a no-op.
        activity.runOnUiThread {
            progressHolder.extractProgressDialog { dialog ->
                (dialog?.takeIf { it.tag == tag } ?: supportFragmentManager.findFragmentByTag(tag) as? ProgressDialog)
                    ?.dismissAllowingStateLoss()
            }
        }
    }

    fun showCardInfoDialog(view: View, displayRect: Rect, card: Card) {
        activity.runOnUiThread {
            // Uses the activity's fragment manager directly and registers no result listener,
            // since this dialog returns nothing.
            CardDtlDialog.create(card, displayRect)
                .show(activity.supportFragmentManager, "CardDtlDialog")
        }
    }

    fun showStatusInfoDialog(view: View, status: AvAppStatus.StatusExt, card: Card?, hint: HintUtils.Hint?) {
        activity.runOnUiThread {
            // Like the card dialog, it only displays information and returns no result.
            StatusDtlDialog.create(view, status, card, hint)
                .show(activity.supportFragmentManager, "StatusDtlDialog")
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /// PIN dialogs

    /**
     * Show dialog to receive PIN-1 (if not saved/cached).
     * @param pinReceiver Interface to send PIN of cancel operation.
     */
    fun showPin1Dialog(lifecycleOwner: LifecycleOwner, pinReceiver: PinReceiver) {
        Log.i(TAG, "showPin1Dialog...")

        // PIN-1, PIN-2 and CAN dialogs all use this same request key. The fragment manager keeps
        // one listener per key, so a later registration replaces the earlier receiver, and only
        // the most recently registered receiver hears the result.
        val requestKey = "key:PinLoginDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            // The listener is registered before the dialog is shown, so a result cannot arrive
            // with nobody listening.
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showPin1Dialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        // An "OK" result without a "PIN:1" entry calls neither receivePIN nor
                        // cancel, so the receiver gets no callback at all.
                        bundle.parcelable<PIN>("PIN:1")?.let {
                            pinReceiver.receivePIN(it)
                        }
                    }
                    "CANCEL" -> pinReceiver.cancel()
                    else -> Log.w(TAG, "showPin1Dialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }
            PinLoginDialog.create(this, requestKey, PinType.PIN1)
                .show(fragmentManager, "PinLoginDialog")
        }
    }

    /**
     * Show dialog to receive PIN-2 (if not saved/cached).
     * @param pinReceiver Interface to send PIN of cancel operation.
     */
    fun showPin2Dialog(lifecycleOwner: LifecycleOwner, pinReceiver: PinReceiver) {
        Log.i(TAG, "showPin2Dialog...")

        // Same request key as the PIN-1 and CAN dialogs. Registering here replaces any listener
        // they left pending.
        val requestKey = "key:PinLoginDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showPin2Dialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        bundle.parcelable<PIN>("PIN:1")?.let {
                            pinReceiver.receivePIN(it)
                        }
                    }
                    "CANCEL" -> pinReceiver.cancel()
                    else -> Log.w(TAG, "showPin2Dialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }
            PinLoginDialog.create(this, requestKey, PinType.PIN2)
                .show(fragmentManager, "PinLoginDialog")
        }
    }

    /**
     * Show dialog to receive CAN (if not saved/cached).
     * @param pinReceiver Interface to send PIN of cancel operation.
     */
    fun showCanDialog(lifecycleOwner: LifecycleOwner, pinReceiver: PinReceiver) {
        Log.i(TAG, "showCanDialog...")

        // Same request key as the PIN-1 and PIN-2 dialogs. The result is always read from "PIN:1",
        // whatever PinType was requested.
        val requestKey = "key:PinLoginDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showCanDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        bundle.parcelable<PIN>("PIN:1")?.let {
                            pinReceiver.receivePIN(it)
                        }
                    }
                    "CANCEL" -> pinReceiver.cancel()
                    else -> Log.w(TAG, "showCanDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }
            PinLoginDialog.create(this, requestKey, PinType.CAN)
                .show(fragmentManager, "PinLoginDialog")
        }
    }

    /**
     * Show dialog to receive required (if not saved/cached) PIN-1 (optional) and/or CAN.
     * @param pinsReceiver Interface to send PIN's of cancel operation.
     */
    fun showPinMulTypeDialog(lifecycleOwner: LifecycleOwner, operation: String, pinTypes: PinTypes, savedPIN: PIN? = null, requestCan: Boolean = false, pinsReceiver: PinsReceiver) {
        Log.i(TAG, "showPinMulTypeDialog: $pinTypes")

        val requestKey = "key:PinLoginMulTypeDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showPinMulTypeDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        // "PIN:1" is required to call the receiver. "PIN:2" is passed through
                        // as-is and may be null.
                        bundle.parcelable<PIN>("PIN:1")?.let { pin1 ->
                            pinsReceiver.receivePINs(pin1, bundle.parcelable<PIN>("PIN:2"))
                        }
                    }
                    "CANCEL" -> pinsReceiver.cancel()
                    else -> Log.w(TAG, "showPinMulTypeDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }

            // savedPIN and requestCan are handed to the dialog unchanged. This method does not
            // inspect them.
            PinLoginMulTypeDialog
                .create(this, requestKey, operation, pinTypes, savedPIN, requestCan)
                .show(fragmentManager, "PinLoginMulTypeDialog")
        }
    }

    /**
     * Show dialog to receive required (if not saved/cached) Terminal Authentication PIN (optional).
     * @param pinReceiver Interface to send PIN of cancel operation.
     */
    fun showTerminalAuthDialog(lifecycleOwner: LifecycleOwner, parameters: AuthDialogParameters, savedPIN: PIN?, cachedPIN: PIN?, pinReceiver: PinReceiver) {
        Log.i(TAG, "showTerminalAuthDialog...")

        val requestKey = "key:TerminalAuthDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showTerminalAuthDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        bundle.parcelable<PIN>("PIN:1")?.let { pin1 ->
                            pinReceiver.receivePIN(pin1)
                        }
                    }
                    "CANCEL" -> pinReceiver.cancel()
                    else -> Log.w(TAG, "showTerminalAuthDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }

            // savedPIN and cachedPIN go only to the dialog. The result is still read solely from
            // the returned bundle.
            TerminalAuthDialog
                .create(this, requestKey, parameters, savedPIN, cachedPIN)
                .show(fragmentManager, "TerminalAuthDialog")
        }
    }

    /**
     * Show dialog to receive required (if not saved/cached) Terminal Signage PIN (optional) and PIN-2.
     * If [askAuthPin] is true, PIN-1 is requested together with PIN-2.
     * @param pinsReceiver Interface to send PIN's of cancel operation.
     */
    fun showTerminalSignDialog(lifecycleOwner: LifecycleOwner, parameters: SignDialogParameters, savedPIN: PIN?, cachedPIN: PIN?, askAuthPin: Boolean, pinsReceiver: PinsReceiver) {
        Log.i(TAG, "showTerminalSignDialog...")

        val requestKey = "key:TerminalSignDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showTerminalSignDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        // "PIN:2" may be null, which is the case when askAuthPin was false and
                        // only one PIN type was requested.
                        bundle.parcelable<PIN>("PIN:1")?.let { pin1 ->
                            pinsReceiver.receivePINs(pin1, bundle.parcelable<PIN>("PIN:2"))
                        }
                    }
                    "CANCEL" -> pinsReceiver.cancel()
                    else -> Log.w(TAG, "showTerminalSignDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }

            TerminalSignDialog
                .create(this, requestKey, parameters, savedPIN, cachedPIN,
                    if (askAuthPin) PinTypes(PinType.PIN1, PinType.PIN2)
                    else PinTypes(PinType.PIN2)
                )
                .show(fragmentManager, "TerminalSignDialog")
        }
    }

    /**
     * Show extended dialog to receive Terminal Signage PIN and PIN-2; both are required.
     * @param pinsReceiver Interface to send PIN's of cancel operation.
     */
    fun showTerminalSignExtDialog(lifecycleOwner: LifecycleOwner, parameters: SignDialogParameters?, pinsReceiver: PinsReceiver) {
        Log.i(TAG, "showTerminalSignExtDialog...")

        // Shares its request key and fragment tag with showTerminalSignDialog, so the two cannot
        // wait for results at the same time.
        val requestKey = "key:TerminalSignDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showTerminalSignExtDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        // Unlike showTerminalSignDialog, both PINs are mandatory here. A missing
                        // "PIN:2" drops the result without a callback.
                        bundle.parcelable<PIN>("PIN:1")?.let { pin1 ->
                            bundle.parcelable<PIN>("PIN:2")?.let { pin2 ->
                                pinsReceiver.receivePINs(pin1, pin2)
                            }
                        }
                    }
                    "CANCEL" -> pinsReceiver.cancel()
                    else -> Log.w(TAG, "showTerminalSignExtDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }

            TerminalSignExtDialog
                .create(this, requestKey, parameters)
                .show(fragmentManager, "TerminalSignDialog")
        }
    }

    /**
     * Show dialog to receive PIN-1 for with CAN or PUK (if not saved/cached) to change PIN-1.
     * @param pinChangeReceiver Interface to send PIN-1, CAN/PUK and PIN-1 of cancel operation.
     */
    fun showPin1ChangeDialog(lifecycleOwner: LifecycleOwner, card: Card?, pinChangeReceiver: PinChangeReceiver) {
        Log.i(TAG, "showPin1ChangeDialog...")
        // The same dialog handles the PIN-2 change. Only the PinType differs.
        showAnyPinChangeDialog(lifecycleOwner, PinType.PIN1, card, pinChangeReceiver)
    }

    /**
     * Show dialog to receive PIN-2 for PIN-1 or CAN or PUK (if not saved/cached) to change PIN-2.
     * @param pinChangeReceiver Interface to send PIN-1, CAN/PUK and PIN-1 of cancel operation.
     */
    fun showPin2ChangeDialog(lifecycleOwner: LifecycleOwner, card: Card?, pinChangeReceiver: PinChangeReceiver) {
        Log.i(TAG, "showPin2ChangeDialog...")
        showAnyPinChangeDialog(lifecycleOwner, PinType.PIN2, card, pinChangeReceiver)
    }

    /**
     * Show dialog to receive PIN-1 for for with CAN or PUK (if not saved/cached) to change PIN-1 or PIN-2.
     * @param pin2ChangeType Type of PIN to change: PIN-1 or PIN-2
     * @param pinChangeReceiver Interface to send PIN-1, CAN/PUK and PIN-1 of cancel operation.
     */
    private fun showAnyPinChangeDialog(lifecycleOwner: LifecycleOwner, pin2ChangeType: PinType, card: Card?, pinChangeReceiver: PinChangeReceiver) {
        val requestKey = "key:PinChangeDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showAnyPinChangeDialog: got requestKey=$resultKey")
                // "PIN:1" holds the authenticating PIN, and "PIN:2" holds a PIN2Change rather than
                // a plain PIN.
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        val pin1 = bundle.parcelable<PIN>("PIN:1")
                        val pin2Change = bundle.parcelable<PIN2Change>("PIN:2")
                        Log.i(TAG, "showAnyPinChangeDialog: got authPin=$pin1, pin2Change=$pin2Change")
                        // Both entries must be present. If either is missing on "OK", the receiver
                        // hears nothing, not even cancel.
                        if (pin1 != null && pin2Change != null) {
                            pinChangeReceiver.receiveChangePIN(card, pin1, pin2Change)
                        }
                    }
                    "CANCEL" -> pinChangeReceiver.cancel()
                    else -> Log.w(TAG, "showAnyPinChangeDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }

            // The accepted authentication types come from PinTypes.pinChangeAuthTypes, not from
            // the caller.
            PinChangeDialog
                .create(this, requestKey, pin2ChangeType, PinTypes.pinChangeAuthTypes, card)
                .show(fragmentManager, "PinChangeDialog")
        }
    }

    /**
     * Show dialog to receive PIN-1 for with CAN or PUK (if not saved/cached) to unlock PIN-1 or PIN-2.
     * @param pinUnlockReceiver Interface to send PIN-1, CAN/PUK and PIN-1 of cancel operation.
     */
    fun showPin1UnlockDialog(lifecycleOwner: LifecycleOwner, card: Card?, pinUnlockReceiver: PinUnlockReceiver) {
        Log.i(TAG, "showPin1UnlockDialog...")
        // The same dialog handles the PIN-2 unlock. Only the PinType differs.
        showAnyPinUnlockDialog(lifecycleOwner, PinType.PIN1, card, pinUnlockReceiver)
    }

    /**
     * Show dialog to receive PIN-2 for PIN-1 or CAN or PUK (if not saved/cached) to unlock PIN-2.
     * @param pinUnlockReceiver Interface to send PIN-1, CAN/PUK and PIN-1 of cancel operation.
     */
    fun showPin2UnlockDialog(lifecycleOwner: LifecycleOwner, card: Card?, pinUnlockReceiver: PinUnlockReceiver) {
        Log.i(TAG, "showPin2UnlockDialog...")
        showAnyPinUnlockDialog(lifecycleOwner, PinType.PIN2, card, pinUnlockReceiver)
    }

    /**
     * Show dialog to receive PIN-1 for with CAN or PUK (if not saved/cached) to unlock PIN-1 or PIN-2.
     * @param pin2UnlockType Type of PIN to unlock: PIN-1 or PIN-2
     * @param pinUnlockReceiver Interface to send PIN-1, CAN/PUK and PIN-1 of cancel operation.
     */
    private fun showAnyPinUnlockDialog(lifecycleOwner: LifecycleOwner, pin2UnlockType: PinType, card: Card?, pinUnlockReceiver: PinUnlockReceiver) {
        val requestKey = "key:PinUnlockDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showAnyPinUnlockDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        val pin1 = bundle.parcelable<PIN>("PIN:1")
                        val newPin = bundle.parcelable<PIN>("PIN:2")
                        Log.i(TAG, "showAnyPinUnlockDialog: got authPin=$pin1, newPin=$newPin")
                        // Both the authenticating PIN and the new PIN are required. If one is
                        // absent, no callback is made.
                        if (pin1 != null && newPin != null) {
                            pinUnlockReceiver.receiveUnlockPIN(card, pin1, newPin)
                        }
                    }
                    "CANCEL" -> pinUnlockReceiver.cancel()
                    else -> Log.w(TAG, "showAnyPinUnlockDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }

            // The accepted authentication types come from PinTypes.pinUnlockAuthTypes, not from
            // the caller.
            PinUnlockDialog
                .create(this, requestKey, pin2UnlockType, PinTypes.pinUnlockAuthTypes, card)
                .show(fragmentManager, "PinUnlockDialog")
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /// Card dialogs

    /**
     * Show dialog to select one card from list of cards.
     * @param cards List of cards to select.
     * @param cardReceiver Interface to send selected card or cancel operation.
     */
    fun showSelectCardDialog(lifecycleOwner: LifecycleOwner, taskTitle: String, cards: List<Card>, cardReceiver: CardReceiver) {
        Log.i(TAG, "showSelectCardDialog...")

        val requestKey = "key:SelectCardDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showSelectCardDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> {
                        val card = bundle.parcelable<Card>("CARD")
                        Log.i(TAG, "showSelectCardDialog: card=$card")
                        // A missing "CARD" on "OK" yields no callback.
                        if (card != null) {
                            cardReceiver.receiveCard(card)
                        }
                    }
                    "CANCEL" -> cardReceiver.cancel()
                    else -> Log.w(TAG, "showSelectCardDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }

            SelectCardDialog
                .create(this, requestKey, taskTitle, cards)
                .show(fragmentManager, "SelectCardDialog")
        }
    }

    /**
     * Show dialog to confirm card deletion.
     * @param card Card for delete
     * @param cardReceiver Interface to send approved card deletion or cancel operation.
     */
    fun showDeleteCardDialog(lifecycleOwner: LifecycleOwner, card: Card, cardReceiver: CardReceiver) {
        Log.i(TAG, "showDeleteCardDialog...")

        // Shares "key:QuestionDialog" with showQuestionDialog. If both are pending, whichever
        // registered last receives the answer.
        val requestKey = "key:QuestionDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showDeleteCardDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> cardReceiver.receiveCard(card)
                    "CANCEL" -> cardReceiver.cancel()
                    else -> Log.w(TAG, "showDeleteCardDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }
            QuestionDialog
                .create(this, requestKey,
                    activity.getString(R.string.operation_delete_card),
                    activity.getString(R.string.delete_card_confirmation)
                )
                .show(supportFragmentManager, "QuestionDialog")
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /// Question dialog

    /**
     * Show dialog with a yes/no question.
     * @param operation Type of confirmation operation (e.g. delete card)
     * @param question A question to be answered by yes/no.
     * @param answerReceiver Interface to send approved operation or cancel operation.
     */
    fun showQuestionDialog(lifecycleOwner: LifecycleOwner, operation: String, question: String, answerReceiver: AnswerReceiver) {
        Log.i(TAG, "showQuestionDialog...")

        val requestKey = "key:QuestionDialog"

        activity.runOnUiThread {
            val fragmentManager = supportFragmentManager
            Log.i(TAG, "FragmentResult to $fragmentManager, key=$requestKey")
            fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
                Log.i(TAG, "showQuestionDialog: got requestKey=$resultKey")
                when (bundle.getString("dialog:result")) {
                    "OK" -> answerReceiver.receiveYes()
                    "CANCEL" -> answerReceiver.cancel()
                    else -> Log.w(TAG, "showQuestionDialog: unknown result=${bundle.getString("dialog:result")}")
                }
            }
            QuestionDialog
                .create(this, requestKey, operation, question)
                .show(supportFragmentManager, "QuestionDialog")
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /// Support dialogs

    /**
     * Show changelog dialog after some delay.
     */
    fun showDelayedChangelog(title: String, delayMS: Long) {
        // The activity's scope ends with it, and a stopped activity shows nothing (onStart asks
        // again). showChangelog switches back to the UI thread itself.
        activity.lifecycleScope.launch(Dispatchers.Default) {
            delay(delayMS)
            if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launch
            // false leaves the decision to the library's managed show-on-start mode, so an already
            // seen changelog is not shown again.
            showChangelog(false, title)
        }
    }

    /**
     * Show dialog with application changelog.
     * @param showAlways If true show dialog always, even if changelog already shown
     */
    fun showChangelog(showAlways: Boolean, title: String) {
        activity.runOnUiThread {
            showChangelogUI(showAlways, title)
        }
    }

    /**
     * Show dialog with application licenses.
     */
    fun showLicenses() {
        activity.runOnUiThread {
            showLicensesUI()
        }
    }

    /**
     * Hide soft keyboard
     */
    fun hideKeyboard(activity: Activity) {
        // The activity parameter shadows the manager's own activity, so the keyboard is hidden for
        // the window of the activity passed in. When nothing has focus, a new View is used in
        // place of the focused one.
        val inputManager: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Find the currently focused view, so we can grab the correct window token from it.
        val currentFocusedView: View = activity.currentFocus ?: View(activity)
        // Hide keyboard
        inputManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
    }

    /////////////////////////////////////////////////////////////////////////////
    /// Data types

    @Parcelize
    data class AuthDialogParameters(
        val title: String,
        val message: String,
        val eventID: String,
        val scopes: List<String>,
        val app: String,
        val appAcr: String,
        val op: String,
        val opAcr: String,
    ) : Parcelable

    /**
     * Same fields as AuthDialogParameters plus signDescriptions. Both types are Parcelable, so
     * they can travel inside fragment arguments.
     */
    @Parcelize
    data class SignDialogParameters(
        val title: String,
        val message: String,
        val eventID: String,
        val scopes: List<String>,
        val app: String,
        val appAcr: String,
        val op: String,
        val opAcr: String,
        val signDescriptions: List<String>,
    ) : Parcelable

    /////////////////////////////////////////////////////////////////////////////
    /// Private methods

    private fun showLicensesUI() {
        // Fully opaque background, since alpha is 255. The positive button's empty listener only
        // closes the dialog.
        LicenserDialog(activity)
            .setTitle(activity.getString(R.string.lic_dlg_title))
            .setCustomNoticeTitle(activity.getString(R.string.lic_dlg_cmp_title))
            .setBackgroundColor(Color.argb(255, 252, 239, 232))
            .setLibrary(Library("Android Support Libraries", "https://developer.android.com/topic/libraries/support-library/index.html", License.APACHE2))
            .setLibrary(Library("ASN1bean", "https://www.beanit.com/asn1/", License.APACHE2))
            .setLibrary(Library("nv-i18n", "https://github.com/TakahikoKawasaki/nv-i18n", License.APACHE2))
            .setLibrary(Library("OkHttp", "https://square.github.io/okhttp/", License.APACHE2))
            .setLibrary(Library("changelog", "https://github.com/MFlisar/changelog", License.APACHE2))
            .setLibrary(Library("Licenser", "https://github.com/marcoscgdev/Licenser", License.MIT))
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
    }

    private fun showChangelogUI(showAlways: Boolean, title: String) {
        // withManagedShowOnStart is enabled only when showAlways is false. With true, the dialog
        // is built and shown every time.
        with(
            ChangelogBuilder()
                .withUseBulletList(true)
                .apply { if (!showAlways) withManagedShowOnStart(true) }
                .withRateButton(true)
                .withTitle(title)
                .withOkButtonLabel(activity.getString(android.R.string.ok))
                .withRateButtonLabel(activity.getString(R.string.wanna_rate))
        ) {
            withXmlFile(R.xml.changelog)
            buildAndShowDialog(activity, false)
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /// Free functions

    companion object {
        private const val TAG = "AppDialogManager"

        /**
         * Sets a callback on the ENTER key pressed event (or click key 'OK') of the edit text
         */
        inline fun onDone(editText: EditText, crossinline callback: () -> Boolean) {
            // Only IME_ACTION_DONE reaches the callback, and its return value tells the system
            // whether the action was consumed. Every other action returns false, so default
            // handling continues.
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    callback.invoke()
                } else {
                    false
                }
            }
        }

        /**
         * Play 'beep' sound
         */
        fun beep(volume: Int = 100, durationMs: Int = 200) {
            // ToneGenerator volume is on a 0..100 scale, where 100 is the maximum. startTone
            // returns immediately and the tone stops after durationMs.
            ToneGenerator(AudioManager.STREAM_ALARM, volume).apply {
                startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, durationMs)
                Handler(Looper.getMainLooper()).postDelayed({ release() }, durationMs.toLong())
            }
        }
    }
}
