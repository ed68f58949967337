/*
 * Shows a dialog that asks for a secret of one of several allowed PIN types, and optionally also a
 * CAN, then reports the outcome as a fragment result under receiverKey. The create factory packs
 * every input into the arguments bundle, and lazy properties read them back on first use.
 * onCreateDialog fills the type selector, which sets currentPinType, then builds the dialog and
 * rebinds OK to submit. submit validates the fields, dismisses the dialog and sends an OK bundle,
 * while Cancel sends a CANCEL bundle. currentPinType and binding are shared by all callbacks, so
 * fillComboItems must run before anything reads the selected type.
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.app.PinTypes
import by.peltelin.avid.android.avidreader.app.isFilled
import by.peltelin.avid.android.avidreader.databinding.DialogPinMulTypeBinding
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.isFilledOK
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PinLoginMulTypeDialog  : BaseDialog(), DialogInterface.OnClickListener {

    /**
     * Inflated once per instance and reused by dialog setup, validation and result building, so
     * the text typed by the user stays readable after dismissal.
     */
    private val binding by lazy {
        DialogPinMulTypeBinding.inflate(layoutInflater)
    }

    /**
     * API 33+ uses the typed lookup; older versions cast the untyped value, so a non-PIN value
     * yields null. This is also null when there are no arguments or no saved PIN.
     */
    private val savedPin: PIN? by lazy {
        arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable("extra.idcardreader.pin", PIN::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("extra.idcardreader.pin") as? PIN
            }
        }
    }

    /**
     * Throws if the key is missing. The string must be a PinTypes constant name and, after
     * splitting on commas, each part must be a PinType name, because fillComboItems feeds the
     * parts to PinType.valueOf.
     */
    private val pinLoginTypes: PinTypes by lazy {
        PinTypes.valueOf(requireArguments().getString("extra.idcardreader.pin_types")!!)
    }

    /**
     * Set first in fillComboItems and then on each selection; submit and sendOK read it, so using
     * it earlier throws.
     */
    private lateinit var currentPinType: PinType

    /**
     * An empty value selects the plain title in dialogTitle.
     */
    private val operation: String by lazy {
        arguments?.getString("extra.idcardreader.operation") ?: ""
    }

    private val requestCan: Boolean by lazy {
        arguments?.getBoolean("extra.request.can") ?: false
    }

    /**
     * Logging here reads the lazy arguments early, so a missing PIN types entry fails at creation
     * rather than when the dialog is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate, arguments=" +  arguments)
        Log.d(TAG, "onCreate(operation=$operation, savedPIN=${isFilled(savedPin)})")
        Log.i(TAG, "onCreate: receiverKey=$receiverKey, pinLoginTypes=$pinLoginTypes")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: AlertDialog
        Log.i(TAG, "onCreateDialog: receiverKey=$receiverKey, pinLoginTypes=$pinLoginTypes")

        fillComboItems()

        // The CAN field is hidden unless requested, and its input is always limited by the CAN
        // filter.
        binding.canInputContainer.visibility = if(requestCan) View.VISIBLE else View.GONE
        binding.can.filters = CardUtils.createEditFilter(PinType.CAN)

        AppDialogManager.onDone(binding.editPassword) { submit() }

        // The OK listener is null here and replaced in the show listener; setCancelable(false)
        // keeps Back from dismissing without a result.
        dialog = MaterialAlertDialogBuilder(
            requireActivity(),
            R.style.full_screen_dialog
        )
            .setView(binding.root)
            .setTitle(dialogTitle)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, this)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)

        // Dialog buttons exist only once the dialog is shown, so the rebinding has to happen here.
        // The keyboard targets the CAN field first when it is requested.
        dialog.setOnShowListener {
            // The positive button is rebound so that the dialog stays open when the input is incomplete
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
            if(openKeyboard) {
                val assistant = AppAssistant(requireActivity() as BaseActivity)
                assistant.clickEditTextDelayed(if(requestCan) binding.can else binding.editPassword)
            }
        }

        return dialog
    }

    /**
     * The CAN is checked before the PIN. The method returns true only after hiding the keyboard,
     * dismissing the dialog and sending the result, and returns false after showing the not-filled
     * message.
     */
    private fun submit() : Boolean {
        if (requestCan) {
            if (!binding.can.isFilledOK(PinType.CAN)) {
                CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), PinType.CAN)
                return false
            }
        }

        return if(binding.editPassword.isFilledOK(currentPinType)) {  BaseCtxUtils(requireContext()).hideKeyboardFrom(binding.root);dismissAllowingStateLoss(); sendOK() ; true }
                 else                       {  CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), currentPinType);    false}
    }

    private fun fillComboItems() {
        val typeList = pinLoginTypes.toString().split(",")

        // Prefers the saved PIN's type, or else the first listed type. For example, types
        // "PIN1,PIN2" with a saved PIN2 preselects PIN2.
        val selType = savedPin?.pinType?.toString() ?: typeList[0]

        currentPinType = PinType.valueOf(selType)

        binding.typesFilter.setAdapter(
            ArrayAdapter(
                requireContext(),
                 R.layout.spinner_dropdown_item,
                typeList
            )
        )

        // Passing false stops the text from filtering the dropdown, so every type stays listed.
        binding.typesFilter.setText(selType, false)
        // With only one type there is nothing to choose, so the selector container is hidden.
        if (typeList.size > 1) {
            binding.typesFilter.setDropDownBackgroundDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                     R.drawable.filter_dropdown_dia_bg,
                    null
                )
            )
        } else {
            binding.typesFilterContainer.visibility = View.GONE
        }

        // This clears the password field, so the saved value must be restored after it; swapping
        // the order would erase it.
        updateViewOnSelect(currentPinType)

        savedPin?.let {
            binding.editPassword.setText(it.pinValue)
            binding.editPassword.setSelection(binding.editPassword.length())
        }


        // Position indexes the same typeList given to the adapter. Changing the type clears any
        // value already typed.
        binding.typesFilter.setOnItemClickListener { _, _, position, id ->
            Log.d(TAG, "OnItemClickListener: position=$position, id=$id")
            currentPinType = PinType.valueOf(typeList[position])
            updateViewOnSelect(currentPinType)
        }
    }

    /**
     * The hint, message and input filter all follow the chosen type, and the old text is cleared
     * so it does not break the new type's limits.
     */
    private fun updateViewOnSelect(currentPinType: PinType) {
        binding.editPassword.hint = CardUtils.getPinHint(requireContext(), currentPinType)
        binding.textMessage.text = "*${getDialogMessage(currentPinType)}"

        binding.editPassword.text.clear()
        binding.editPassword.filters = CardUtils.createEditFilter(currentPinType)
    }


    private val dialogTitle: String
        get() = when (operation.isEmpty()) {
            true -> getString(R.string.pin_dlg_title)
            else -> getString(R.string.pin_dlg_title_f, operation)
        }

    /**
     * Exhaustive over the four PinType values, so no else branch is needed.
     */
    private fun getDialogMessage(pinType: PinType): String = when (pinType) {
        PinType.PIN1 -> getString(R.string.pin1_dlg_msg)
        PinType.PIN2 -> getString(R.string.pin2_dlg_msg)
        PinType.PUK -> getString(R.string.puk_dlg_msg)
        PinType.CAN ->  getString(R.string.can_dlg_msg)
    }



    /**
     * Only Cancel goes through here, because OK is handled by the listener set when the dialog is
     * shown.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(which) {
            Dialog.BUTTON_NEGATIVE -> { dismissAllowingStateLoss(); sendCancel() ; }
        }
    }

    /**
     * Sends nothing if there is no receiverKey. The chosen PIN goes under PIN:1 and, when
     * requested, the CAN goes under PIN:2.
     */
    private fun sendOK() {
        receiverKey?.let {
            val bundle = bundleOf("dialog:result" to "OK",
                "PIN:1" to PIN(currentPinType, binding.editPassword.text.toString()))

            if(requestCan) {
                bundle.putParcelable("PIN:2", PIN(PinType.CAN, binding.can.text.toString()))
            }

            parentFragmentManager.setFragmentResult(it, bundle)
            Log.i(TAG,"FragmentResult to ${parentFragmentManager}")

        }
    }

    private fun sendCancel() {
        receiverKey?.let {
            parentFragmentManager.setFragmentResult(it, bundleOf("dialog:result" to "CANCEL"))
        }
    }

    companion object {
        const val TAG = "PinLoginMulTypeDialog"

        /**
         * The keyboard preference is captured once, when the dialog is created. A saved PIN is
         * stored only when it is non-null, which leaves savedPin null otherwise.
         */
        fun create(appAssistant: AppAssistant,
                   receiverKey: String,
                   operation: String,
                   pinLoginTypes: PinTypes,
                   savedPIN: PIN?,
                   requestCan: Boolean = false): PinLoginMulTypeDialog {
            Log.d(TAG, "create(operation=$operation, savedPIN=${isFilled(savedPIN)})")
            return PinLoginMulTypeDialog().apply {
                arguments = Bundle().apply {
                    putString("extra.receiver.key", receiverKey)
                    putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())
                    putString("extra.idcardreader.operation", operation)
                    putString("extra.idcardreader.pin_types", pinLoginTypes.toString())
                    putBoolean("extra.request.can", requestCan)

                    savedPIN?.let { pin -> putParcelable("extra.idcardreader.pin", pin) }
                }
            }
        }
    }
}
