/*
 * Asks the user for a PIN, PUK or CAN in a modal dialog and reports the entry back through the
 * parent fragment manager's fragment result API. The companion factory packs the receiver key,
 * keyboard preference and pin type into the arguments. onCreate restores the pin type, and
 * onCreateDialog sets the layout's hint, input filter and texts from it and wires up the buttons.
 * The OK button and the keyboard's done action both go through submit, which closes the dialog
 * only once the input passes the fill check for that type and then posts an OK result with the
 * entered PIN. Cancel posts a CANCEL result under the same key.
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.databinding.DialogPinBinding
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.isFilledOK
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PinLoginDialog : BaseDialog(), DialogInterface.OnClickListener {
    companion object {
        const val TAG = "PinLoginDialog"

        /**
         * Build instances through this factory: onCreate needs the pin type argument to set
         * pinType. The type is stored as the enum's name, so PinType.PUK becomes "PUK" and is read
         * back with valueOf.
         */
        fun create(appAssistant: AppAssistant, receiverKey: String, pinType: PinType): PinLoginDialog {
            return PinLoginDialog().apply {
                arguments = Bundle().apply {
                    putString("extra.receiver.key", receiverKey)
                    putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())
                    putString("extra.idcardreader.pin_type", pinType.toString())
                }
            }
        }
    }

    private var _binding: DialogPinBinding? = null
    /**
     * Valid only after onCreateDialog has bound the view; reading it before that throws.
     */
    private val binding get() = _binding!!
    private lateinit var pinType: PinType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("extra.idcardreader.pin_type")?.let {
                pinType = PinType.valueOf(it)
            }
        }
        Log.i(TAG, "onCreate: receiverKey=$receiverKey, pinType=$pinType, openKeyboard=$openKeyboard")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(TAG, "onCreateDialog: receiverKey=$receiverKey, pinType=$pinType")
        val activity = requireActivity()

        val view = View.inflate(context, R.layout.dialog_pin, null)

        _binding = DialogPinBinding.bind(view)

        binding.editPassword.hint = CardUtils.getPinHint(requireContext(), pinType)
        // The message is shown with a leading asterisk.
        binding.textMessage.text = "*${getDialogMessage()}"
        binding.editPassword.filters = CardUtils.createEditFilter(pinType)
        // The keyboard's done action runs the same check as the OK button.
        AppDialogManager.onDone(binding.editPassword) {
            submit()
        }

        // Back presses and outside touches are disabled, so the dialog closes only through its
        // buttons or the done action.
        val dialog = MaterialAlertDialogBuilder(activity, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(getDialogTitle())
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener {
            // The positive button validates the input instead of closing the dialog right away
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Replaces the builder's click handling, which would dismiss the dialog before the
            // input is checked. The button exists only once the dialog is shown, which is why this
            // is set in the show listener.
            button.setOnClickListener {
                submit()
            }
            if (openKeyboard) {
                val appAssistant = AppAssistant(requireActivity() as BaseActivity)
                appAssistant.clickEditTextDelayed(binding.editPassword)
            }
        }
        return dialog
    }

    private fun submit(): Boolean {
        // If the fill check fails, the dialog stays open and a message for the pin type is shown.
        // The Boolean result tells which path was taken.
        if (binding.editPassword.isFilledOK(pinType)) {
            BaseCtxUtils(requireContext()).hideKeyboardFrom(binding.root)
            dismiss()
            sendOK()
            return true
        }
        CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), pinType)
        return false
    }

    private fun getDialogTitle(): String {
        // Used as an expression, this when must cover every PinType, so a new type needs a title
        // here and a message below.
        return when (pinType) {
            PinType.PIN1 -> getString(R.string.pin1_dlg_title)
            PinType.PIN2 -> getString(R.string.pin2_dlg_title)
            PinType.PUK -> getString(R.string.puk_dlg_title)
            PinType.CAN -> getString(R.string.can_dlg_title)
        }
    }

    private fun getDialogMessage(): String {
        return when (pinType) {
            PinType.PIN1 -> getString(R.string.pin1_dlg_msg)
            PinType.PIN2 -> getString(R.string.pin2_dlg_msg)
            PinType.PUK -> getString(R.string.puk_dlg_msg)
            PinType.CAN -> getString(R.string.can_dlg_msg)
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only Cancel is handled here, because the positive button's clicks go to the listener set
        // on show.
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dismiss()
                sendCancel()
            }
            else -> {
            }
        }
    }

    private fun sendOK() {
        // With no receiver key, no result is posted. Otherwise the listener for the key gets
        // "dialog:result" set to "OK" plus the entered PIN under "PIN:1".
        receiverKey?.let {
            parentFragmentManager.setFragmentResult(
                it,
                bundleOf("dialog:result" to "OK", "PIN:1" to PIN(pinType, binding.editPassword.text.toString()))
            )
            Log.i(TAG, "FragmentResult to $parentFragmentManager")
        }
    }

    /**
     * A cancel result carries only the status and no PIN.
     */
    private fun sendCancel() {
        receiverKey?.let {
            parentFragmentManager.setFragmentResult(
                it,
                bundleOf("dialog:result" to "CANCEL")
            )
        }
    }
}
