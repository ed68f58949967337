/*
 * Shows a signing dialog that collects PIN2, and PIN1 when the caller asks for it, and reports the
 * PINs to the caller as a fragment result. `create` packs the arguments and `onCreate` unpacks
 * them. `onCreateDialog` builds the binding and decides which PIN fields, the biometric option and
 * the hide-dialog checkbox are shown. The OK button leads either to the biometric prompt, which
 * decrypts PINs the app has stored, or to `submit` for typed PINs; both paths end in `sendOK`.
 * Cancel ends in `sendCancel`. `binding` exists only after `onCreateDialog`, so every handler here
 * relies on that call having happened.
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AppDialogManager.SignDialogParameters
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.app.PinTypes
import by.peltelin.avid.android.avidreader.databinding.DialogPinTerminalSignBinding
import by.peltelin.avid.android.avidreader.intf.SettingsManager
import by.peltelin.avid.android.avidreader.util.BiometricUtil
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.OAuthUtils
import by.peltelin.avid.android.avidreader.util.isFilledOK
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.text.Charsets

class TerminalSignDialog : BaseDialog(), DialogInterface.OnClickListener {

    companion object {

        const val TAG = "TerminalSignDialog"

        /**
         * `pinTypes` defaults to PIN2 alone and is stored as its `toString` text, which the lazy
         * `pinTypes` parses back with `valueOf`. Both PINs are optional and are put into the
         * bundle only when non-null, so the unpacking in `onCreate` yields null for a missing one.
         */
        fun create(
            appAssistant: AppAssistant,
            receiverKey: String,
            param: SignDialogParameters,
            savedPIN: PIN?,
            cachedPIN: PIN?,
            pinTypes: PinTypes = PinTypes(PinType.PIN2)
        ): TerminalSignDialog {

            val fragment = TerminalSignDialog()
            val bundle = Bundle()

            bundle.putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())
            bundle.putString("extra.receiver.key", receiverKey)
            bundle.putParcelable("extra.idcardreader.authtask", param)
            bundle.putString("extra.idcardreader.pin_types", pinTypes.toString())

            if (savedPIN != null) {
                bundle.putParcelable("extra.idcardreader.pin", savedPIN)
            }

            if (cachedPIN != null)
                bundle.putParcelable("extra.idcardreader.cached_pin", cachedPIN)

            fragment.arguments = bundle
            return fragment
        }

    }

    private var authTaskParam: SignDialogParameters? = null
    /**
     * This is read lazily from the arguments. It throws if the string is absent, which cannot
     * happen for a fragment built through `create`.
     */
    private val pinTypes: PinTypes by lazy {
        PinTypes.valueOf(requireNotNull(requireArguments().getString("extra.idcardreader.pin_types")))
    }

    private var cachedPin: PIN? = null
    private var savedPin: PIN? = null

    /**
     * The main password field always carries PIN2, whatever `pinTypes` holds. PIN1 only ever goes
     * to the second field.
     */
    private val pinType = PinType.PIN2

    private val executor by lazy { ContextCompat.getMainExecutor(requireContext()) }
    private val appDialogManager by lazy { AppDialogManager(requireActivity() as BaseActivity) }
    private val promptInfo by lazy {
        BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_prompt_title))
                .setSubtitle(getString(R.string.biometric_prompt_subtitle))
                .setAllowedAuthenticators(BiometricUtil.promptAuthenticators)
                .build()
    }
    private val biometricPrompt by lazy {
        BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // A dialog built in `onCreateDialog` has no fragment view, so `view` can be null
                // here; the message then anchors on the binding root.
                appDialogManager.showMessage(view ?: binding.root,
                        getString(R.string.bio_auth_error_f, errString) )

            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)

                try {
                    // PINs stored by the app are decrypted with the biometric-bound keys
                    val pin1 = if (AvApp.instance.getPin1().isEmpty()) {
                        // With no stored PIN1, the value comes from the typed PIN1 field. It is
                        // computed even when PIN1 was not requested, but `sendOK` drops it in that
                        // case.
                        binding.editPassword2.text.toString()
                    } else {
                        // The key alias "PIN1" and the stored IV must match the ones used when the
                        // PIN was encrypted, or `doFinal` throws and the catch below handles it.
                        val cipher = BiometricUtil.getDecryptCipher(
                                BiometricUtil.getSecretKey("PIN1"), AvApp.instance.getPin1Iv())
                        val bytes = cipher.doFinal(AvApp.instance.getPin1())

                        bytes.toString(charset = Charsets.UTF_8)
                    }

                    val pin2 = if (AvApp.instance.getPin2().isEmpty()) {
                        binding.editPassword.text.toString()
                    } else {
                        val cipher = BiometricUtil.getDecryptCipher(
                                BiometricUtil.getSecretKey("PIN2"), AvApp.instance.getPin2Iv())
                        val bytes = cipher.doFinal(AvApp.instance.getPin2())
                        bytes.toString(charset = Charsets.UTF_8)
                    }

                    // The argument order matters: PIN2 goes first and PIN1 second. Example: PIN2
                    // is stored but PIN1 is not, so PIN2 is decrypted and PIN1 is taken from the
                    // field the user typed into.
                    sendOK(pin2, pin1)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    appDialogManager.showMessage(view
                            ?: binding.root, "Decryption failed!")
                }
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
        })
    }


    /**
     * The binding is assigned in `onCreateDialog`. Reading `binding` before that throws.
     */
    private var _binding: DialogPinTerminalSignBinding? = null
    private val binding
        get() = _binding!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        bundle?.let {
            // From API 33 the typed `getParcelable` is used. Older versions cast with `as?`, so a
            // value of the wrong type becomes null instead of throwing.
            authTaskParam = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("extra.idcardreader.authtask", SignDialogParameters::class.java)
            } else {
                it.getParcelable("extra.idcardreader.authtask") as? SignDialogParameters
            }

            savedPin = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("extra.idcardreader.pin", PIN::class.java)
            } else {
                it.getParcelable("extra.idcardreader.pin") as? PIN
            }

            cachedPin = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("extra.idcardreader.cached_pin", PIN::class.java)
            } else {
                it.getParcelable("extra.idcardreader.cached_pin") as? PIN
            }

        }

        Log.i(TAG, "onCreate: receiverKey=$receiverKey, pinTypes=$pinTypes")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(TAG, "onCreateDialog: receiverKey=$receiverKey, pinTypes=$pinTypes")


        val a = requireActivity()
        val v = View.inflate(context, R.layout.dialog_pin_terminal_sign, null)

        _binding = DialogPinTerminalSignBinding.bind(v)

        // This first visibility depends only on `pinTypes`. The PIN1 input filter is attached on
        // that basis, and the `authTaskParam` block below may hide the field again.
        binding.layoutPassword2.visibility = if (pinTypes.has(PinType.PIN1)) View.VISIBLE else View.GONE

        if (binding.layoutPassword2.visibility == View.VISIBLE) {
            binding.editPassword2.filters = CardUtils.createEditFilter(PinType.PIN1)
        }

        binding.editPassword.filters = CardUtils.createEditFilter(pinType)

        // The IME done action on the PIN2 field goes straight to `submit`.
        AppDialogManager.onDone(binding.editPassword) { submit() }

        binding.biometricLayout.setOnClickListener {

            // Before the prompt opens, each visible PIN field must be filled correctly. A typed
            // PIN is then used for any type the app has not stored.
            if (binding.layoutPassword2.visibility == View.VISIBLE
                    && !binding.editPassword2.isFilledOK(PinType.PIN1)) {
                CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), PinType.PIN1)
                return@setOnClickListener
            }

            if (binding.layoutPassword.visibility == View.VISIBLE
                    && !binding.editPassword.isFilledOK(pinType)) {
                CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), pinType)
                return@setOnClickListener
            }

            showBiometricPrompt()
        }

        // A field is shown only while no PIN of that type is stored, and PIN1 only when it is
        // asked for. Biometrics are offered unless every PIN asked for must be typed.
        authTaskParam?.let {
            setupParams(it)
            binding.layoutPassword.visibility = if (AvApp.instance.getPin2().isEmpty()) View.VISIBLE else View.GONE
            binding.layoutPassword2.visibility = if (pinTypes.has(PinType.PIN1) && AvApp.instance.getPin1().isEmpty()) View.VISIBLE else View.GONE

            // Biometrics are hidden only when the PIN2 field is shown and PIN1 either needs typing
            // or is not requested. Example: PIN2 alone is requested and none is stored, so the
            // field shows and the biometric option hides.
            binding.biometricLayout.visibility = if (binding.layoutPassword.visibility == View.VISIBLE
                && (binding.layoutPassword2.visibility == View.VISIBLE || !pinTypes.has(PinType.PIN1))) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        val settingsManager = requireActivity() as SettingsManager

        // A cached PIN takes priority over a saved one as the prefilled PIN2 value.
        if (cachedPin != null) {
            binding.editPassword.setText(cachedPin!!.pinValue)
        } else if (savedPin != null) {
            binding.editPassword.setText(savedPin!!.pinValue)
        }

        var passwordVisible = true

        // Without biometrics, a prefilled PIN2 hides its field and offers the checkbox instead.
        // Ticking the box sets `alwaysShowPin2Dialog` to false. `passwordVisible` stays false so
        // the keyboard is not opened.
        if (binding.biometricLayout.visibility != View.VISIBLE) {

            if (binding.editPassword.text.isNotEmpty()) {
                binding.editPassword.setSelection(binding.editPassword.length())

                binding.layoutPassword.visibility = View.GONE
                binding.layoutCheckbox.visibility = View.VISIBLE
                passwordVisible = false
                binding.checkBoxHideDialog.setOnClickListener {
                    val checked = binding.checkBoxHideDialog.isChecked
                    Log.d(TAG, "checkBoxHideDialog clicked: $checked")
                    settingsManager.alwaysShowPin2Dialog = !checked
                }

            } else {
                binding.layoutPassword.visibility = View.VISIBLE
                binding.layoutCheckbox.visibility = View.GONE
            }
        } else {
            binding.layoutCheckbox.visibility = View.GONE
        }

        // The dialog is not cancelable and ignores outside touches, so it closes only through its
        // buttons or a sent result.
        val alertDialog = MaterialAlertDialogBuilder(a, R.style.full_screen_dialog)
                .setView(binding.root)
                .setTitle(getDialogTitle())
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setCancelable(false)
                .create()
        alertDialog.setCanceledOnTouchOutside(false)

        alertDialog.setOnShowListener {

            // The positive button's listener is replaced once the dialog shows, so OK does not
            // dismiss it automatically and `onClick` never receives the positive button. A failed
            // validation therefore keeps the dialog open.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {

                // When biometrics are offered, OK runs the same validation and prompt as tapping
                // the biometric layout.
                if (binding.biometricLayout.visibility == View.VISIBLE) {
                    binding.biometricLayout.performClick()
                } else {
                    submit()
                }
            }

            if (openKeyboard && passwordVisible && binding.biometricLayout.visibility != View.VISIBLE) {
                val appAssistant = AppAssistant(requireActivity() as BaseActivity)
                // The keyboard goes to the PIN1 field when it is visible, otherwise to the PIN2
                // field.
                val et = if (binding.layoutPassword2.visibility == View.VISIBLE) {
                    binding.editPassword2
                } else {
                    binding.editPassword
                }
                appAssistant.clickEditTextDelayed(et)
            }
        }
        return alertDialog
    }

    /**
     * PIN1 is checked before PIN2, and each failure shows its own message and returns false. A
     * PIN2 hidden behind the checkbox still holds its prefilled text, so the check passes.
     */
    private fun submit(): Boolean {

        if (binding.layoutPassword2.visibility == View.VISIBLE && !binding.editPassword2.isFilledOK(PinType.PIN1)) {
            CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), PinType.PIN1)
            return false
        }

        if (binding.editPassword.isFilledOK(pinType)) {
            BaseCtxUtils(requireContext()).hideKeyboardFrom(binding.root)
            sendOK(binding.editPassword.text.toString(), binding.editPassword2.text.toString())
        } else {
            CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), pinType)
            return false
        }

        return true
    }

    private fun showBiometricPrompt() {
        biometricPrompt.authenticate(promptInfo)
    }

    private fun getDialogTitle() = authTaskParam?.title ?: getString(R.string.pin2_dlg_title)

    private fun getDialogMessage() = authTaskParam?.message ?: getString(R.string.pin2_dlg_msg)

    private fun setupParams(p: SignDialogParameters) {
        // A name of 60 or more characters is replaced by its `Acr` form. For example, a
        // 59-character `app` is shown as is, while one of 60 characters shows `appAcr`.
        val app = if (p.app.length < 60) p.app else p.appAcr
        val op = if (p.op.length < 60) p.op else p.opAcr

        binding.tvReqFrom.text = app
        binding.textViewOperation.text = op
        binding.textViewEvent.text = p.eventID
        binding.textViewSigns.text = OAuthUtils.generateSignDescrMessage(p.signDescriptions)
        binding.editPassword.hint = CardUtils.getPinHint(requireContext(), pinType)
        binding.editPassword2.hint = CardUtils.getPinHint(requireContext(), PinType.PIN1)
        // The asterisks tie the messages to the fields they explain.
        binding.textMessage.text = "*${getDialogMessage()}"
        binding.textMessage2.text = "*${getString(R.string.pin1_dlg_msg)}"
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the negative button arrives here, because the positive one is handled in the show
        // listener. Dismissing first and then sending CANCEL leaves nothing open when the receiver
        // acts.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dismiss()
            sendCancel()
        }
    }

    /**
     * The result keys follow position, not PIN type: "PIN:1" holds PIN2 and "PIN:2" holds PIN1,
     * and the latter is present only when PIN1 was requested. With a null `receiverKey` no result
     * is sent, but the dialog still dismisses.
     */
    internal fun sendOK(password: String, password2: String) {
        receiverKey?.let {
            val result = Bundle()
            result.putString("dialog:result", "OK")
            result.putParcelable("PIN:1", PIN(pinType, password))

            if (pinTypes.has(PinType.PIN1)) {
                result.putParcelable("PIN:2", PIN(PinType.PIN1, password2))
            }

            parentFragmentManager.setFragmentResult(it, result)
            Log.v(TAG, "FragmentResult to $parentFragmentManager")
        }
        dismiss()
    }

    /**
     * This sends CANCEL only. Dismissing is left to the caller, `onClick`.
     */
    private fun sendCancel() {
        receiverKey?.let {
            val result = Bundle()
            result.putString("dialog:result", "CANCEL")
            parentFragmentManager.setFragmentResult(it, result)
        }
    }

}
