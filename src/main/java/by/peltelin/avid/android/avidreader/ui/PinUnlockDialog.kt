/*
 * Collects two PINs on a card and reports them to a caller through the fragment result API: an
 * authorizing PIN, whose type is chosen from the allowed types, and a new value for the PIN being
 * unlocked. create packs the receiver key, the PIN types and an optional card into arguments, and
 * onCreate unpacks them. onCreateDialog builds the view, fills the type selector and installs
 * validation on the OK button. Picking a type updates currentPinAuthType and the field filters and
 * hints. OK checks both lengths before dismissing and posting "OK" with both PIN objects, while
 * Cancel posts "CANCEL".
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.app.PinTypes
import by.peltelin.avid.android.avidreader.databinding.DialogPinUnlockBinding
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.util.CardUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PinUnlockDialog : BaseDialog(), DialogInterface.OnClickListener {

    companion object {
        const val TAG = "PinUnlockDialog"

        /**
         * All values travel as arguments so they survive fragment recreation. onCreate reads back
         * the same keys, so a key renamed here must also be renamed there. The card entry is
         * written only when card is non-null.
         */
        fun create(
            appAssistant: AppAssistant,
            receiverKey: String, pin2UnlockType: PinType, pinAuthTypes: PinTypes, card: Card?
        ): PinUnlockDialog {
            val dialog = PinUnlockDialog()
            val args = Bundle().run {
                putString("extra.receiver.key", receiverKey)

                putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())

                putString("extra.idcardreader.pin_type", pin2UnlockType.toString())

                putString("extra.idcardreader.pin_types", pinAuthTypes.toString())

                card?.let {
                    putParcelable("extra.idcardreader.idcard", it)
                }

                this
            }
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Set in onCreateDialog; reading binding before that throws a NullPointerException.
     */
    private var _binding: DialogPinUnlockBinding? = null
    private val binding get() = _binding!!

    /**
     * The authorizing PIN type currently chosen in the selector; it is first assigned in
     * fillComboItems and then updated by the item click listener.
     */
    private lateinit var currentPinAuthType: PinType

    /**
     * Both lateinit fields are assigned only when their argument strings are present. The dialog
     * must therefore be built through create, or reading them (first in the onCreate log) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pin2UnlockType: PinType
    private lateinit var pinLoginTypes: PinTypes
    private var card: Card? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { arguments ->

            arguments.getString("extra.idcardreader.pin_type")?.let {
                pin2UnlockType = PinType.valueOf(it)
            }

            arguments.getString("extra.idcardreader.pin_types")?.let {
                pinLoginTypes = PinTypes.valueOf(it)
            }

            // API 33 adds a typed getParcelable, and earlier releases use the deprecated untyped
            // call. The safe cast leaves card null if the stored value is missing or is not a
            // Card.
            card = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable("extra.idcardreader.idcard", Card::class.java)
            } else {
                @Suppress("DEPRECATION")
                arguments.getParcelable<Parcelable>("extra.idcardreader.idcard") as? Card
            }

        }

        Log.i(
            TAG,
            "onCreate: receiverKey=${
                receiverKey
            }, pin2ChangeType=$pin2UnlockType"
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(
            TAG,
            "onCreateDialog: receiverKey=${
                receiverKey
            }, pin2ChangeType=$pin2UnlockType"
        )
        val activity = requireActivity()

        val viewLayout = View.inflate(context, R.layout.dialog_pin_unlock, null)
        _binding = DialogPinUnlockBinding.bind(viewLayout)

        // Must run after the binding is set, because it writes into the bound views and sets
        // currentPinAuthType, which isFilledOK reads later.
        fillComboItems()

        val dialog = MaterialAlertDialogBuilder(activity, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(getDialogTitle())
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)

        // Replacing the positive button's click listener after show bypasses AlertDialog's
        // automatic dismiss, so the dialog stays open while the entered PINs are too short. The
        // listener passed to setPositiveButton is not reached for OK.
        dialog.setOnShowListener {
            val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                val (isOk, pinType) = isFilledOK()
                if (isOk) {
                    BaseCtxUtils(requireContext()).hideKeyboardFrom(binding.root)
                    // sendOK still reads the text fields after dismiss; this works because nothing
                    // in this class clears _binding.
                    dismiss()
                    sendOK()
                } else {
                    // pinType names the first field that failed, so the message refers to the
                    // authorizing PIN before the new one.
                    CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), pinType ?: PinType.PIN1)
                }
            }
        }

        return dialog
    }

    private fun fillComboItems() {
        // The string form of pinLoginTypes is split on commas and each piece is parsed with
        // PinType.valueOf. For example, a string such as "PIN1,PUK" gives two selector entries
        // with PIN1 preselected.
        val typeList = pinLoginTypes.toString().split(",")
        // Declared var because the item click listener reassigns it on each selection.
        var selStr = typeList[0]
        currentPinAuthType = PinType.valueOf(selStr)

        val listAdapter = ArrayAdapter(
            requireContext(),
            R.layout.spinner_dropdown_item,
            typeList
        )

        binding.typesFilter.setAdapter(listAdapter)
        // The false argument keeps the preset text from filtering the dropdown list.
        binding.typesFilter.setText(selStr, false)

        // With a single allowed type the selector is hidden, and that type stays fixed for the
        // whole dialog.
        if (typeList.size > 1) {
            val selectedBgDrawable =
                ResourcesCompat.getDrawable(
                    resources, R.drawable.filter_dropdown_dia_bg,
                    null
                )
            binding.typesFilter.setDropDownBackgroundDrawable(selectedBgDrawable)
        } else {
            binding.typesFilterContainer.visibility = View.GONE
        }

        updateViewOnSelect(currentPinAuthType)

        binding.typesFilter.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, id ->
                Log.d(TAG, "OnItemClickListener: position=$position, id=$id")
                selStr = typeList[position]
                currentPinAuthType = PinType.valueOf(selStr)
                updateViewOnSelect(currentPinAuthType)
            }
    }

    /**
     * Called on every selection. It refreshes the authorizing field's input filter, hint and
     * message for the chosen type, and also resets the new-PIN field, which depends only on
     * pin2UnlockType.
     */
    private fun updateViewOnSelect(currentPinType: PinType) {
        binding.editAuthPassword.filters = CardUtils.createEditFilter(currentPinType)
        binding.editAuthPassword.hint = getPinAuthHint(currentPinType)
        binding.textAuthMessage.text = getPinAuthSubHint(currentPinType)

        binding.editNewPassword.filters = CardUtils.createEditFilter(pin2UnlockType)
        binding.editNewPassword.hint = getNewPinHint()

        binding.textMessage.text = getDialogMessage()
    }

    /**
     * Returns (true, null) when both lengths pass CardUtils.isPinFilledOK. Otherwise it returns
     * false with the type of the first failing field, checking the authorizing PIN before the new
     * one.
     */
    private fun isFilledOK(): Pair<Boolean, PinType?> {
        val authPinLen = binding.editAuthPassword.text.length
        val newPinLen = binding.editNewPassword.text.length
        if (!CardUtils.isPinFilledOK(currentPinAuthType, authPinLen)) {
            return Pair(false, currentPinAuthType)
        }
        if (!CardUtils.isPinFilledOK(pin2UnlockType, newPinLen)) {
            return Pair(false, pin2UnlockType)
        }
        return Pair(true, null)
    }

    /**
     * This and the following text helpers return an empty string for types they do not list, for
     * example PUK as the type to unlock or PIN2 as the authorizing type.
     */
    private fun getDialogTitle(): String {
        return when (pin2UnlockType) {
            PinType.PIN1 -> getString(R.string.pin1_unlock_dlg_title)
            PinType.PIN2 -> getString(R.string.pin2_unlock_dlg_title)
            else -> ""
        }
    }

    private fun getNewPinHint(): String {
        return when (pin2UnlockType) {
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
        return when (pin2UnlockType) {
            PinType.PIN1 -> getString(R.string.pin1_unlock_dlg_msg)
            PinType.PIN2 -> getString(R.string.pin2_unlock_dlg_msg)
            else -> ""
        }
    }

    /**
     * Only Cancel is handled here; AlertDialog dismisses by itself after this callback, and OK is
     * handled by the listener set in onShow.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                sendCancel()
            }
        }
    }

    private fun sendOK() {
        Log.d(TAG, "sendOK")

        val currentAuthPin = binding.editAuthPassword.text.toString()
        val currentNewPin = binding.editNewPassword.text.toString()

        // Without a receiver key nothing is posted, and the dialog just closes. bundleOf accepts
        // the two PIN objects only if PIN is Parcelable or Serializable; otherwise it throws
        // IllegalArgumentException.
        receiverKey?.let { key ->
            parentFragmentManager.setFragmentResult(
                key,
                bundleOf(
                    "dialog:result" to "OK",
                    "PIN:1" to PIN(currentPinAuthType, currentAuthPin),
                    "PIN:2" to PIN(pin2UnlockType, currentNewPin),
                ))
            Log.i(
                TAG,
                "FragmentResult to $parentFragmentManager"
            )
        }
    }

    private fun sendCancel() {
        Log.d(TAG, "sendCancel")
        // Posts only the result marker, with no PIN values.
        receiverKey?.let { key ->
            parentFragmentManager.setFragmentResult(key, bundleOf(
                "dialog:result" to "CANCEL"))
        }
    }

}
