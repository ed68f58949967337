/*
 * Shows a full-screen dialog that asks for two PINs (PIN1 and PIN2) to confirm a signing request
 * and passes both back to the caller as a fragment result. The companion create() packs the
 * request parameters, the receiver key and the keyboard setting into the fragment arguments, and
 * onCreate reads the parameters back out. onCreateDialog builds the view, fills in the request
 * details when parameters exist, and swaps the OK button's handler for submit(). submit() checks
 * both PINs and then calls sendOK(), while Cancel goes through onClick() to sendCancel(); both
 * reply under the same receiver key.
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.databinding.DialogPinTerminalSignExtBinding
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.OAuthUtils
import by.peltelin.avid.android.avidreader.util.isFilledOK
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TerminalSignExtDialog : BaseDialog(), DialogInterface.OnClickListener {

    private var _binding: DialogPinTerminalSignExtBinding? = null
    /**
     * Throws if read before onCreateDialog has inflated the layout.
     */
    private val binding get() = _binding!!

    /**
     * Null when there are no arguments or the stored value is not a SignDialogParameters, because
     * the cast uses as?.
     */
    private var authTaskParam: AppDialogManager.SignDialogParameters? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // API 33+ has a typed getParcelable; older versions need a checked cast
        authTaskParam = if (args == null) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable("extra.idcardreader.authtask", AppDialogManager.SignDialogParameters::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>("extra.idcardreader.authtask") as? AppDialogManager.SignDialogParameters
        }
        Log.i(TAG, "onCreate: receiverKey=${receiverKey}, pinType=1+2")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(TAG, "onCreateDialog: receiverKey=${receiverKey}, pinType=1+2")
        _binding = DialogPinTerminalSignExtBinding.inflate(LayoutInflater.from(context))

        binding.editPassword.filters = CardUtils.createEditFilter(PinType.PIN1)
        binding.editPassword2.filters = CardUtils.createEditFilter(PinType.PIN2)
        binding.editPassword.hint = CardUtils.getPinHint(requireContext(), PinType.PIN1)
        // If parameters carry a message, the same text labels both PIN fields; otherwise each
        // field gets its own PIN-specific string.
        binding.textMessage.text = "*" + getDialogMessage(PinType.PIN1)
        binding.editPassword2.hint = CardUtils.getPinHint(requireContext(), PinType.PIN2)
        binding.textMessage2.text = "*" + getDialogMessage(PinType.PIN2)
        // Without request parameters, the four detail rows are hidden and only the PIN fields
        // remain.
        authTaskParam?.let {
            setupParams(it)
        } ?: run {
            binding.data1.visibility = View.GONE
            binding.data2.visibility = View.GONE
            binding.data3.visibility = View.GONE
            binding.data4.visibility = View.GONE
        }

        val dialog =
            MaterialAlertDialogBuilder(requireActivity(), R.style.full_screen_dialog)
                .setView(binding.root)
                .setTitle(getDialogTitle())
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setCancelable(false)
                .create()

        dialog.setCanceledOnTouchOutside(false)

        // The positive button exists only once the dialog is shown. Replacing its listener stops
        // the automatic dismiss, so a failed check leaves the dialog open.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                submit()
            }

            if (openKeyboard) {
                val appAssistant = AppAssistant(requireActivity() as BaseActivity)
                appAssistant.clickEditTextDelayed(binding.editPassword)
            }
        }

        return dialog
    }

    /**
     * Checks PIN1 first, then PIN2, and stops at the first failure with a message. On success it
     * hides the keyboard, dismisses the dialog and sends both PINs. The return value is not used
     * by the click handler.
     */
    private fun submit(): Boolean {
        if (!binding.editPassword.isFilledOK(PinType.PIN1)) {
            CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), PinType.PIN1)
            return false
        }
        if (!binding.editPassword2.isFilledOK(PinType.PIN2)) {
            CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), PinType.PIN2)
            return false
        }
        BaseCtxUtils(requireContext()).hideKeyboardFrom(binding.root)
        dismiss()
        sendOK()
        return true
    }

    /**
     * Falls back to the PIN2 title when the parameters give no title.
     */
    private fun getDialogTitle() =
        authTaskParam?.title ?: getString(R.string.pin2_dlg_title)

    private fun getDialogMessage(pinType: PinType) =
        authTaskParam?.message ?: getString(
            when (pinType) {
                PinType.PIN1 -> R.string.pin1_dlg_msg
                PinType.PIN2 -> R.string.pin2_dlg_msg
                else -> R.string.empty
            }
        )

    /**
     * Names of 59 characters or fewer are shown in full. At 60 or more, the acronym is used
     * instead, so a 75-character app name shows appAcr.
     */
    private fun setupParams(p: AppDialogManager.SignDialogParameters) {
        val app = if (p.app.length < 60) p.app else p.appAcr
        val op = if (p.op.length < 60) p.op else p.opAcr
        with(binding) {
            tvReqFrom.text = app
            textViewOperation.text = op
            textViewEvent.text = p.eventID
            textViewSigns.text = OAuthUtils.generateSignDescrMessage(p.signDescriptions)
        }
    }

    /**
     * Only Cancel is handled here, because OK was rebound to submit() when the dialog was shown.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            AlertDialog.BUTTON_NEGATIVE -> {
                dismiss()
                sendCancel()
            }
        }
    }

    private fun sendOK() {
        // With no receiver key, nothing is sent and the PINs are dropped.
        receiverKey?.let {
            // The receiver reads "dialog:result" as "OK" and takes each PIN under "PIN:1" and
            // "PIN:2".
            val result = bundleOf(
                "dialog:result" to "OK",
                "PIN:1" to PIN(PinType.PIN1, binding.editPassword.text.toString()),
                "PIN:2" to PIN(PinType.PIN2, binding.editPassword2.text.toString())
            )
            parentFragmentManager.setFragmentResult(
                it, result
            )
            Log.v(TAG, "FragmentResult to ${parentFragmentManager}")
        }
    }

    private fun sendCancel() {
        receiverKey?.let {
            // A cancel result carries only the status and no PIN entries.
            val result = bundleOf(
                "dialog:result" to "CANCEL"
            )
            parentFragmentManager.setFragmentResult(
                it, result
            )
        }
    }

    companion object {
        const val TAG = "TerminalSignExtDialog"

        /**
         * Stores whether the keyboard should open, taken from the assistant's settings, along with
         * the receiver key and the nullable parameters, under the argument keys this dialog reads.
         */
        fun create(appAssistant: AppAssistant, receiverKey: String, param: AppDialogManager.SignDialogParameters?): TerminalSignExtDialog {
            val f = TerminalSignExtDialog()
            f.arguments = Bundle().apply {
                putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())
                putString("extra.receiver.key", receiverKey)
                putParcelable("extra.idcardreader.authtask", param)
            }
            return f
        }
    }
}
