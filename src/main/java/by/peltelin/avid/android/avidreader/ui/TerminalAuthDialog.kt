/*
 * Collects a PIN1 for an authorization request and hands it back to the caller as a fragment
 * result. It shows the requesting app, operation, event and scopes, then takes the PIN in one of
 * two ways: typed in by hand, or decrypted from a stored encrypted PIN1 after a biometric check.
 * `create()` packs the inputs into arguments, `onCreate` unpacks them and `onCreateDialog` builds
 * the views. Both input paths end in `sendOK`, which posts `"dialog:result"`="OK" and the PIN
 * under the receiver key, while Cancel posts "CANCEL". `binding` only exists once `onCreateDialog`
 * has run, and the submit and biometric code depend on it.
 */
package by.peltelin.avid.android.avidreader.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.databinding.DialogPinTerminalAuthBinding
import by.peltelin.avid.android.avidreader.util.BiometricUtil
import by.peltelin.avid.android.avidreader.util.CardUtils
import by.peltelin.avid.android.avidreader.util.OAuthUtils
import by.peltelin.avid.android.avidreader.util.isFilledOK
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.concurrent.Executor

class TerminalAuthDialog : BaseDialog(), DialogInterface.OnClickListener {

    /**
     * Fixed to PIN1. It picks the input filters, the validation, the hint and the type of the PIN
     * that is returned.
     */
    private val pinType = PinType.PIN1

    /**
     * The main-thread executor makes the biometric callbacks run on the UI thread, because they
     * touch views and the fragment manager.
     */
    private val executor: Executor by lazy {
        ContextCompat.getMainExecutor(requireContext())
    }

    internal val appDialogManager: AppDialogManager by lazy {
        AppDialogManager(requireActivity() as BaseActivity)
    }

    /**
     * Lazy because `getString` needs an attached fragment, so the prompt info is built on the
     * first prompt.
     */
    private val promptInfo: BiometricPrompt.PromptInfo by lazy {
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_prompt_title))
            .setSubtitle(getString(R.string.biometric_prompt_subtitle))
            .setAllowedAuthenticators(BiometricUtil.promptAuthenticators)
            .build()
    }

    private val biometricPrompt: BiometricPrompt by lazy {
        BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                // Errors, user cancellation among them, only show a message and leave the dialog
                // open, so the user can try again.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    appDialogManager.showMessage(
                        view ?: binding.root,
                        getString(R.string.bio_auth_error_f, errString)
                    )
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // Decryption needs the same key alias and IV that were used when pin1 was
                    // encrypted. A mismatch, or a key gone or invalidated, ends in the message below.
                    runCatching {
                        val secretKey = BiometricUtil.getSecretKey("PIN1")
                        val cipher = BiometricUtil.getDecryptCipher(
                            secretKey,
                            AvApp.instance.pin1Iv
                        )
                        cipher.doFinal(AvApp.instance.pin1)
                    }.getOrNull()?.let {
                        // The decrypted bytes are read as UTF-8 and then go through the same
                        // result path as a typed PIN.
                        sendOK(it.toString(Charsets.UTF_8))
                    } ?: appDialogManager.showMessage(
                        view ?: binding.root,
                        "Decryption failed!"
                    )
                }
            })
    }

    /**
     * Stays null until `onCreateDialog` binds the inflated view, and the `binding` getter throws
     * if it is used earlier.
     */
    private var _binding: DialogPinTerminalAuthBinding? = null
    private val binding: DialogPinTerminalAuthBinding
        get() = _binding!!

    private var authTaskParam: AppDialogManager.AuthDialogParameters? = null
    private var savedPin: PIN? = null
    private var cachedPin: PIN? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keys that `create()` writes, and a key that is absent leaves its field null.
        // On TIRAMISU and later the typed overload is used; on older versions the value is cast
        // with `as?`, so a wrong type also gives null.
        arguments?.let {
            authTaskParam = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(
                    "extra.idcardreader.authtask",
                    AppDialogManager.AuthDialogParameters::class.java
                )
            } else {
                it.getParcelable(
                    "extra.idcardreader.authtask"
                ) as? AppDialogManager.AuthDialogParameters
            }
            savedPin = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.getParcelable(
                "extra.idcardreader.pin",
                PIN::class.java
            ) else it.getParcelable("extra.idcardreader.pin") as? PIN
            cachedPin = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.getParcelable(
                "extra.idcardreader.cached_pin", PIN::class.java
            ) else it.getParcelable("extra.idcardreader.cached_pin") as? PIN
        }
        Log.i(TAG, "onCreate: receiverKey=$receiverKey, pinType=$pinType")
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(TAG, "onCreateDialog: receiverKey=$receiverKey, pinType=$pinType")
        val activity = requireActivity()

        // Inflated with no parent because the AlertDialog becomes the owner of the view through
        // `setView`.
        val contentView = View.inflate(context, R.layout.dialog_pin_terminal_auth, null)
        _binding = DialogPinTerminalAuthBinding.bind(contentView)
        binding.editPassword.filters = CardUtils.createEditFilter(pinType)
        // The IME done action runs the same validation as the OK button.
        AppDialogManager.onDone(binding.editPassword) { submit() }
        // With no parameters, the request texts stay unset and both layouts keep the visibility
        // given in the layout file.
        authTaskParam?.let { dp ->
            setupParams(dp)
            // With a stored encrypted PIN1 the biometric unlock replaces manual input
            (binding.inputLayout).visibility = if (AvApp.instance.pin1.isNotEmpty()) View.GONE else View.VISIBLE
            (binding.biometricLayout).visibility = if ((binding.inputLayout).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        (binding.biometricLayout).setOnClickListener {
            showBiometricPrompt()
        }
        // Puts the cursor after a restored PIN so the user can go on typing.
        savedPin?.let {
            binding.editPassword.setText(it.pinValue)
            binding.editPassword.setSelection(binding.editPassword.length())
        }
        // Runs after `savedPin`, so when both are present the cached value is the text that
        // remains. The cached-PIN button is hidden when there is no cached PIN.
        cachedPin?.let {
            binding.editPassword.setText(it.pinValue)
        } ?: run {
            binding.fabCachedPIN.visibility = View.GONE
        }

        // Not cancelable and not closed by an outside touch, so only OK or Cancel can end it with
        // a result.
        val alertDialog = MaterialAlertDialogBuilder(activity, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(getDialogTitle())
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this)
            .setCancelable(false)
            .create()

        alertDialog.setCanceledOnTouchOutside(false)
        // Replacing the positive button's listener after show stops the automatic dismiss. The
        // dialog then stays open on an invalid PIN or while the biometric prompt runs.
        alertDialog.setOnShowListener {
            val positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setOnClickListener {
                BaseCtxUtils(requireContext()).hideKeyboardFrom(binding.root)
                if ((binding.biometricLayout).visibility == View.VISIBLE)
                    showBiometricPrompt()
                else
                    submit()
            }
            // Only opens the keyboard when manual input is visible, since in biometric mode the
            // field is hidden.
            if (openKeyboard) {
                if (binding.inputLayout.visibility == View.VISIBLE) {
                    val baseActivity = requireActivity() as BaseActivity
                    val appAssistant = AppAssistant(baseActivity)
                    appAssistant.clickEditTextDelayed(binding.editPassword)
                }
            }
        }

        return alertDialog
    }

    private fun showBiometricPrompt() {
        biometricPrompt.authenticate(promptInfo)
    }

    private fun submit(): Boolean {
        // Returns whether the PIN was accepted. On false a message is shown and the dialog stays
        // open.
        return if (binding.editPassword.isFilledOK(pinType)) {
            BaseCtxUtils(requireContext()).hideKeyboardFrom(binding.root)
            sendOK(binding.editPassword.text.toString())
            true
        } else {
            CardUtils.showPinNotFilledMessage(BaseCtxUtils(requireContext()), pinType)
            false
        }
    }

    private fun getDialogTitle(): String {
        // Uses the request's title when one is given, and the default PIN1 title otherwise.
        return if (authTaskParam == null || authTaskParam?.title == null) {
            getString(R.string.pin1_dlg_title)
        } else {
            authTaskParam!!.title!!
        }
    }

    private fun getDialogMessage(): String {
        return if (authTaskParam == null || authTaskParam?.message == null) {
            getString(R.string.pin1_dlg_msg)
        } else {
            authTaskParam!!.message!!
        }
    }

    private fun setupParams(p: AppDialogManager.AuthDialogParameters) {
        // Values of 60 characters or more are replaced by their short forms. For example, a
        // 75-character app name shows `appAcr`, while a 59-character one is shown as it is.
        val app = if (p.app.length < 60) p.app else p.appAcr
        val op = if (p.op.length < 60) p.op else p.opAcr

        binding.tvReqFrom.text = app
        binding.textViewOperation.text = op
        binding.textViewEvent.text = p.eventID
        binding.tvScopes.text = OAuthUtils.generateScopesMessage(requireContext(), p.scopes)
        binding.editPassword.hint = CardUtils.getPinHint(requireContext(), pinType)
        // The message is shown with a leading "*".
        binding.textMessage.text = "*${getDialogMessage()}"
    }

    /**
     * Only the negative button is handled here, because the show listener took over the positive
     * button. The dialog is dismissed first and the CANCEL result is sent afterwards.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dismiss()
                sendCancel()
            }
        }
    }

    /**
     * Called from `submit` and after biometric success. With a null receiver key nothing is
     * posted, but the dialog is still dismissed.
     */
    internal fun sendOK(pinValue: String) {
        receiverKey?.let { rk ->
            parentFragmentManager.setFragmentResult(
                rk, bundleOf(
                    "dialog:result" to "OK",
                    PIN_RESULT to PIN(pinType, pinValue)
                )
            )
            Log.v(TAG, "FragmentResult to $parentFragmentManager")
        }
        dismiss()
    }

    /**
     * Does not dismiss on its own; `onClick` does that before calling it.
     */
    private fun sendCancel() {
        receiverKey?.let { rk ->
            parentFragmentManager.setFragmentResult(
                rk, bundleOf("dialog:result" to "CANCEL")
            )
        }
    }

    companion object {

        const val TAG = "TerminalAuthDialog"
        /**
         * The key under which the PIN parcelable is stored in the result bundle.
         */
        const val PIN_RESULT = "PIN:1"

        /**
         * Builds the dialog with all its inputs as arguments, so `onCreate` can read them again
         * when the fragment is recreated.
         */
        fun create(
            appAssistant: AppAssistant,
            receiverKey: String,
            param: AppDialogManager.AuthDialogParameters,
            savedPIN: PIN?,
            cachedPIN: PIN?
        ): TerminalAuthDialog {
            return TerminalAuthDialog().apply {
                arguments = Bundle().apply {
                    putString("extra.receiver.key", receiverKey)
                    // The keyboard setting is read once here, when the dialog is created.
                    putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())
                    putParcelable("extra.idcardreader.authtask", param)
                    // Null PINs are left out, so `onCreate` reads them as null.
                    if (savedPIN != null) {
                        putParcelable("extra.idcardreader.pin", savedPIN)
                    }
                    if (cachedPIN != null) {
                        putParcelable("extra.idcardreader.cached_pin", cachedPIN)
                    }
                }
            }
        }
    }
}
