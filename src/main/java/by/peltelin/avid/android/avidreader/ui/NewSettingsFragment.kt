/*
 * Builds the settings screen where the user chooses whether PIN1 and PIN2 are kept, encrypted, on
 * the device. A "save" click is accepted only when biometrics are available and the current card
 * is completed. It then asks for the PIN and generates a key under that PIN's alias. It stores the
 * PIN in tempPin and opens the biometric prompt, whose success callback encrypts tempPin and hands
 * the ciphertext and IV to AvApp. Each change ends in updateUI, which redraws the radio icons from
 * whether the stored PIN values are empty.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.databinding.FragmentSettingsBinding
import by.peltelin.avid.android.avidreader.intf.HostActor
import by.peltelin.avid.android.avidreader.intf.PinReceiver
import by.peltelin.avid.android.avidreader.util.BiometricUtil
import java.util.concurrent.Executor

class NewSettingsFragment : Fragment() {

    /**
     * Set in onCreateView to the main-thread executor; it must be set before biometricPrompt is
     * first read, because the lazy prompt captures it.
     */
    private lateinit var executor: Executor
    lateinit var binding: FragmentSettingsBinding
    lateinit var appDialogManager: AppDialogManager
    /**
     * Filled by a PinReceiver just before authenticate is called, so the success callback reads
     * the PIN that was entered last; reading it earlier throws, since it is lateinit.
     */
    lateinit var tempPin: PIN

    /**
     * Allows either a strong biometric or the device credential, and is built on first use because
     * getString needs an attached context.
     */
    private val promptInfo by lazy {
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_prompt_title))
            .setSubtitle(getString(R.string.biometric_prompt_subtitle))
            .setAllowedAuthenticators(
                BIOMETRIC_STRONG or DEVICE_CREDENTIAL
            )
            .build()
    }

    /**
     * Created lazily on the first authenticate call, which can only happen after onCreateView has
     * set executor and appDialogManager.
     */
    private val biometricPrompt by lazy {
        BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Uses the binding root when the fragment no longer has a view, so the message
                // still has an anchor.
                appDialogManager.showMessage(
                    view ?: binding.root,
                    getString(R.string.bio_auth_error_f, errString)
                )
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)

                // The key alias is pinType.name, which must match the literal "PIN1" or "PIN2"
                // passed to generateKey and clearSecretKey for the same PIN.
                val secretKey = BiometricUtil.getSecretKey(tempPin.pinType.name)
                val cipher = BiometricUtil.getEncryptCipher(secretKey)
                // The cipher's IV is stored next to the ciphertext below, because the same IV is
                // needed to decrypt it later.
                val encryptedData = cipher.doFinal(tempPin.pinValue.toByteArray())

                // store
                when (tempPin.pinType) {
                    // Only PIN1 and PIN2 can be stored; any other type throws instead of saving.
                    PinType.PIN1 -> AvApp.getInstance().setPin1(encryptedData, cipher.iv)
                    PinType.PIN2 -> AvApp.getInstance().setPin2(encryptedData, cipher.iv)
                    else -> throw NotImplementedError()
                }

                // update UI
                updateUI()
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView...")

        // The host activity is cast to BaseActivity, so this fragment can only be attached to such
        // an activity.
        appDialogManager = AppDialogManager(requireActivity() as BaseActivity)

        executor = ContextCompat.getMainExecutor(requireContext())

        binding = FragmentSettingsBinding.inflate(inflater, container, false)

        // The checkbox mirrors the persisted isSavePin1 flag; switching it off also clears
        // pinStorage.
        binding.checkbox.isChecked = AvApp.getInstance().isSavePin1

        binding.checkbox.setOnCheckedChangeListener { _, isChecked ->
            AvApp.getInstance().isSavePin1 = isChecked
            if (!isChecked) {
                AvApp.getInstance().pinStorage.clear()
            }
        }

        // Choosing "don't save" removes both the stored value and its key, so a later save starts
        // with a newly generated key.
        binding.savePin1Disabled.setOnClickListener {
            AvApp.getInstance().clearPin1()
            BiometricUtil.clearSecretKey("PIN1")
            updateUI()
        }

        binding.savePin2Disabled.setOnClickListener {
            AvApp.getInstance().clearPin2()
            BiometricUtil.clearSecretKey("PIN2")
            updateUI()
        }

        // Nothing happens when PIN1 is already stored; it must be cleared with the "don't save"
        // option first.
        binding.savePin1Enabled.setOnClickListener {
            if (!canUseBiometric()) {
                appDialogManager.showMessage(
                    it,
                    "Биометрия не настроена или карта не добавлена", isError = true
                )
            } else if (AvApp.getInstance().pin1.isEmpty()) {
                appDialogManager.showPin1Dialog(this@NewSettingsFragment, object : PinReceiver {
                    override fun receivePIN(pin: PIN) {
                        // The key is generated before the prompt opens, so it exists when the
                        // success callback looks it up by the same alias.
                        BiometricUtil.generateKey("PIN1")
                        tempPin = pin
                        biometricPrompt.authenticate(promptInfo)
                    }

                    override fun cancel() {}
                })
            }
        }

        // Same flow as PIN1, using the PIN2 dialog, alias and storage.
        binding.savePin2Enabled.setOnClickListener {
            if (!canUseBiometric()) {
                appDialogManager.showMessage(
                    it,
                    "Биометрия не настроена или карта не добавлена", isError = true
                )
            } else if (AvApp.getInstance().pin2.isEmpty()) {
                appDialogManager.showPin2Dialog(this@NewSettingsFragment, object : PinReceiver {
                    override fun receivePIN(pin: PIN) {
                        BiometricUtil.generateKey("PIN2")
                        tempPin = pin
                        biometricPrompt.authenticate(promptInfo)
                    }

                    override fun cancel() {}
                })
            }
        }

        // The delete option is shown only when a current card exists and is completed; a null card
        // hides it.
        binding.deleteCard.visibility =
            if (AvApp.getInstance().cardHolder.currentCard?.isCompleted == true) View.VISIBLE else View.GONE
        binding.deleteCard.setOnClickListener {
            AvApp.getInstance().cardHolder.currentCard?.let {
                (activity as MainActivity).showDeleteCard(it)
            }
        }

        // Draws the radio icons from the stored state before the view is returned.
        updateUI()

        Log.i(TAG, "onCreateView done")
        return binding.root
    }


    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume...")
        // Registers this fragment as the host's current fragment while it is resumed; onStop
        // clears it again.
        if (isAdded) (requireActivity() as HostActor).currentFragment = this
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop...")
        if (isAdded) (requireActivity() as HostActor).currentFragment = null
    }

    /**
     * Returns the layout id and logs each time it is read.
     */
    private val fragmentId: Int
        get() {
            val res = R.layout.fragment_settings
            Log.i(TAG, "getFragmentId: $res")
            return res
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated...")
        Log.i(TAG, "onViewCreated done.")
    }

    /**
     * Both conditions must hold: the device reports biometrics available, and the current card is
     * non-null and completed.
     */
    private fun canUseBiometric(): Boolean {
        return BiometricUtil.getBiometricAvailability(requireContext()) == BiometricUtil.BiometricAvailability.BaSuccess &&
                appDialogManager.toolApp.cardHolder.currentCard?.isCompleted == true
    }

    /**
     * Posts to the UI thread, so it can be called from any thread, including the prompt's
     * callback; when the fragment has no activity, nothing is redrawn.
     */
    fun updateUI() {
        activity?.runOnUiThread {
            binding.deleteCard.visibility =
                if (AvApp.getInstance().cardHolder.currentCard?.isCompleted == true)
                    View.VISIBLE else View.GONE

            // An empty stored value marks the "disabled" option and a non-empty one marks
            // "enabled"; each pair always shows exactly one idc_radio icon.
            if (AvApp.getInstance().pin1.isEmpty()) {
                binding.savePin1Disabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio,
                    0,
                    0,
                    0
                )
                binding.savePin1Enabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio_off,
                    0,
                    0,
                    0
                )
            } else {
                binding.savePin1Disabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio_off,
                    0,
                    0,
                    0
                )
                binding.savePin1Enabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio,
                    0,
                    0,
                    0
                )
            }
            // PIN2 follows the same rule, based on its own stored value.
            if (AvApp.getInstance().pin2.isEmpty()) {
                binding.savePin2Disabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio,
                    0,
                    0,
                    0
                )
                binding.savePin2Enabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio_off,
                    0,
                    0,
                    0
                )
            } else {
                binding.savePin2Disabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio_off,
                    0,
                    0,
                    0
                )
                binding.savePin2Enabled.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.idc_radio,
                    0,
                    0,
                    0
                )
            }
        }
    }

    private companion object {
        const val TAG = "NewSettingsFragment"
    }
}
