/*
 * Shows a full-screen dialog for changing PIN1 or PIN2 and returns the entered values to the
 * caller as a fragment result. `create` packs the target PIN type, the allowed authentication
 * types and an optional card into arguments. `onCreate` parses them back, and `onCreateDialog`
 * builds the binding, fills the type dropdown and wires the buttons. The selected authentication
 * type in `currentPinAuthType` drives which fields are shown, how they are validated and what
 * `sendOK` puts in the result. The binding must exist before `fillComboItems` or
 * `updateViewOnSelect` run.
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
import androidx.fragment.app.FragmentActivity

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PIN2Change
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.app.PinTypes
import by.peltelin.avid.android.avidreader.databinding.DialogPinChangeBinding
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.util.CardUtils

import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Implements `DialogInterface.OnClickListener` so it can catch the negative button; the positive
 * button's click is replaced once the dialog is shown.
 */
class PinChangeDialog : BaseDialog(), DialogInterface.OnClickListener {

    companion object {
        const val TAG = "PinChangeDialog"

        private const val EXTRA_PIN_TYPE = "extra.idcardreader.pin_type"
        private const val EXTRA_PIN_TYPES = "extra.idcardreader.pin_types"
        private const val EXTRA_ID_CARD = "extra.idcardreader.idcard"

        /**
         * Enums travel as their `toString()` text and are parsed back with `valueOf` in
         * `onCreate`. The `pinAuthTypes` text must therefore be a comma-separated list of
         * `PinType` names, for example "PIN1,PUK", which `fillComboItems` later splits.
         */
        fun create(appAssistant: AppAssistant, receiverKey: String, pin2ChangeType: PinType, pinAuthTypes: PinTypes, card: Card?): PinChangeDialog {
            val dialog = PinChangeDialog()
            val args = Bundle()
            args.putString("extra.receiver.key", receiverKey)
            args.putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())
            args.putString(EXTRA_PIN_TYPE, pin2ChangeType.toString())
            args.putString(EXTRA_PIN_TYPES, pinAuthTypes.toString())
            // With no card the key is simply absent, and `onCreate` then reads null.
            if (card != null) {
                args.putParcelable(EXTRA_ID_CARD, card)
            }
            dialog.arguments = args
            return dialog
        }
    }

    private var _binding: DialogPinChangeBinding? = null

    /**
     * Throws if touched before `onCreateDialog` assigns `_binding`.
     */
    private val binding get() = _binding!!

    private lateinit var pin2ChangeType: PinType
    private lateinit var pinLoginTypes: PinTypes
    private var card: Card? = null
    /**
     * Set to the first dropdown entry in `fillComboItems` and changed on each selection;
     * `isFilledOK` and `sendOK` both read it.
     */
    private lateinit var currentPinAuthType: PinType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments or either type string are missing, the `lateinit` fields stay unset and the
        // log call below throws.
        arguments?.let { args ->
            args.getString(EXTRA_PIN_TYPE)?.let {
                pin2ChangeType = PinType.valueOf(it)
            }
            args.getString(EXTRA_PIN_TYPES)?.let {
                pinLoginTypes = PinTypes.valueOf(it)
            }
            // API 33+ uses the typed getter; older versions use the untyped one plus a safe cast,
            // so a stored non-`Card` value becomes null.
            card = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(EXTRA_ID_CARD, Card::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>(EXTRA_ID_CARD) as? Card
            }
        }
        Log.i(TAG, "onCreate: receiverKey=${receiverKey}, pin2ChangeType=${pin2ChangeType}")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog: receiverKey=${receiverKey}, pin2ChangeType=${pin2ChangeType}")
        val activity: FragmentActivity = requireActivity()

        val view = View.inflate(context, R.layout.dialog_pin_change, null)
        _binding = DialogPinChangeBinding.bind(view)

        // Must come after the binding is assigned, because it writes to the views and sets
        // `currentPinAuthType`.
        fillComboItems()

        val alertDialog = MaterialAlertDialogBuilder(activity, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(getDialogTitle())
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this)
            .setCancelable(false)
            .create()

        alertDialog.setCanceledOnTouchOutside(false)

        // Buttons exist only after show. Replacing the positive click listener here stops the
        // automatic dismiss, so the dialog stays open when validation fails.
        alertDialog.setOnShowListener {
            val okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                var filledCheck = isFilledOK()
                if (filledCheck.first) {
                    BaseCtxUtils(requireContext()).hideKeyboardFrom(this.binding.root)
                    dismiss()
                    sendOK()
                } else {
                    // `isFilledOK` always sets the failing type when its first value is false, so
                    // the PIN1 fallback only satisfies nullability.
                    CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), filledCheck.second ?: PinType.PIN1)
                }
            }
        }

        return alertDialog
    }

    /**
     * Selects the first listed type by default. With a single entry, such as "PUK" alone, the
     * selector container is hidden and that type is fixed.
     */
    private fun fillComboItems() {
        val typeList = pinLoginTypes.toString().split(",")
        var selStr = typeList[0]
        this.currentPinAuthType = PinType.valueOf(selStr)
        val arrayAdapter = ArrayAdapter(requireContext(), R.layout.spinner_dropdown_item, typeList)
        binding.typesFilter.setAdapter(arrayAdapter)
        binding.typesFilter.setText(selStr, false)
        if (typeList.size > 1) {
            binding.typesFilter.setDropDownBackgroundDrawable(ResourcesCompat.getDrawable(resources, R.drawable.filter_dropdown_dia_bg, null))
        } else {
            binding.typesFilterContainer.visibility = View.GONE
        }
        updateViewOnSelect(this.currentPinAuthType)

        // `position` indexes `typeList` directly because the adapter was built from that same
        // list.
        binding.typesFilter.setOnItemClickListener { parent, view, position, id ->
            Log.d(TAG, "OnItemClickListener: position=${position}, id=${id}")
            val selStr = typeList.get(position)
            currentPinAuthType = PinType.valueOf(selStr)
            updateViewOnSelect(currentPinAuthType)
        }
    }

    /**
     * When the auth type equals the PIN being changed, the auth field doubles as the current PIN
     * and the old-PIN field is hidden. Otherwise, for example PUK auth while changing PIN2, the
     * auth field takes the PUK and the old field takes the current PIN2. Input filters follow the
     * type each field holds.
     */
    private fun updateViewOnSelect(currentPinType: PinType) {
        if (currentPinType == pin2ChangeType) {
            binding.editOldPassword.visibility = View.GONE
            binding.space.visibility = View.GONE
            binding.editAuthPassword.hint = getPin2ChangeHint()
            binding.textAuthMessage.visibility = View.GONE
        } else {
            binding.editOldPassword.visibility = View.VISIBLE
            binding.space.visibility = View.VISIBLE
            binding.textAuthMessage.visibility = View.VISIBLE

            binding.editAuthPassword.hint = getPinAuthHint(currentPinType)
            binding.textAuthMessage.text = getPinAuthSubHint(currentPinType)

            binding.editOldPassword.hint = getPin2ChangeHint()
            binding.editOldPassword.filters = CardUtils.createEditFilter(pin2ChangeType)
        }
        binding.editAuthPassword.filters = CardUtils.createEditFilter(currentPinType)

        binding.editNewPassword.hint = getNewPinHint()
        binding.editNewPassword.filters = CardUtils.createEditFilter(pin2ChangeType)

        binding.textMessage.text = getDialogMessage()
    }

    /**
     * Returns (ok, type that failed) and checks auth, then new, then old, stopping at the first
     * short field. Example: PUK auth while changing PIN2 with auth and new filled but old too
     * short gives (false, PIN2). The hidden old field is checked only when the types differ.
     */
    private fun isFilledOK(): Pair<Boolean, PinType?> {
        val lenAuth = binding.editAuthPassword.text.length
        val lenNew = binding.editNewPassword.text.length
        val lenOld = binding.editOldPassword.text.length
        if (currentPinAuthType == pin2ChangeType) {
            if (!CardUtils.isPinFilledOK(this.currentPinAuthType, lenAuth)) {
                return Pair(false, this.currentPinAuthType)
            } else if (!CardUtils.isPinFilledOK(this.pin2ChangeType, lenNew)) {
                return Pair(false, this.pin2ChangeType)
            }
        } else {
            if (!CardUtils.isPinFilledOK(this.currentPinAuthType, lenAuth)) {
                return Pair(false, this.currentPinAuthType)
            } else if (!CardUtils.isPinFilledOK(this.pin2ChangeType, lenNew)) {
                return Pair(false, this.pin2ChangeType)
            } else if (!CardUtils.isPinFilledOK(this.pin2ChangeType, lenOld)) {
                return Pair(false, this.pin2ChangeType)
            }
        }
        return Pair(true, null)
    }

    /**
     * Types other than PIN1 and PIN2 get an empty title; the hint and message getters below follow
     * the same rule.
     */
    private fun getDialogTitle(): String {
        return when (pin2ChangeType) {
            PinType.PIN1 -> getString(R.string.pin1_change_dlg_title)
            PinType.PIN2 -> getString(R.string.pin2_change_dlg_title)
            else -> ""
        }
    }

    private fun getPin2ChangeHint(): String {
        return when (pin2ChangeType) {
            PinType.PIN1 -> getString(R.string.pin1_c_dlg_chg_hint)
            PinType.PIN2 -> getString(R.string.pin2_c_dlg_chg_hint)
            else -> ""
        }
    }

    private fun getNewPinHint(): String {
        return when (pin2ChangeType) {
            PinType.PIN1 -> getString(R.string.pin_chg_dlg_new_pin1_hint)
            PinType.PIN2 -> getString(R.string.pin_chg_dlg_new_pin2_hint)
            else -> ""
        }
    }

    private fun getPinAuthHint(currentPinType: PinType): String {
        return when (currentPinType) {
            PinType.PIN1 -> getString(R.string.pin1_dlg_pin_hint)
            PinType.PUK -> getString(R.string.puk_dlg_pin_hint)
            else -> ""
        }
    }

    private fun getPinAuthSubHint(currentPinType: PinType): String {
        return when (currentPinType) {
            PinType.PIN1 -> getString(R.string.pin1_a_dlg_chg_hint)
            PinType.PUK -> getString(R.string.puk_a_dlg_chg_hint)
            else -> ""
        }
    }

    private fun getDialogMessage(): String {
        return when (pin2ChangeType) {
            PinType.PIN1 -> getString(R.string.pin1_chg_dlg_msg)
            PinType.PIN2 -> getString(R.string.pin2_chg_dlg_msg)
            else -> ""
        }
    }

    /**
     * Only the negative button arrives here, since the positive one was rebound in the show
     * listener. Back and outside touches are disabled, so cancelling is only possible through this
     * button.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            sendCancel()
        }
    }

    private fun sendOK() {
        Log.d(TAG, "sendOK")

        // The old-field visibility, set by `updateViewOnSelect`, tells whether authentication used
        // a different PIN type. `pinStr` is then the current value of the PIN being changed.
        val authDiffPin = binding.editOldPassword.visibility == View.VISIBLE

        val pinAuthStr = binding.editAuthPassword.text.toString()
        val pinStr: String = when (authDiffPin) {
            true -> binding.editOldPassword.text.toString()
            else -> pinAuthStr
        }
        val newPinStr = binding.editNewPassword.text.toString()

        // `bundleOf` throws `IllegalArgumentException` for value types a `Bundle` cannot hold, so
        // `PIN` and `PIN2Change` must be storable.
        val fragmentResultBundle = bundleOf(
            "dialog:result" to "OK",
            "PIN:1" to PIN(this.currentPinAuthType, pinAuthStr),
            "PIN:2" to PIN2Change(pin2ChangeType, pinStr, newPinStr)
        )

        // With no receiver key the result is dropped silently, even though the dialog is already
        // dismissed.
        receiverKey?.let { rKey ->
            parentFragmentManager.setFragmentResult(rKey, fragmentResultBundle)
            Log.i(TAG, "FragmentResult to ${parentFragmentManager}")
        }
    }

    private fun sendCancel() {
        Log.d(TAG, "sendCancel")
        // Sends only the CANCEL marker and no PIN data.
        receiverKey?.let { rKey ->
            parentFragmentManager.setFragmentResult(
                rKey, bundleOf("dialog:result" to "CANCEL")
            )
        }
    }
}
