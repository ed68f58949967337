/*
 * Screen fragment for card PIN operations. Its buttons forward PIN change, unblock and CAN
 * authentication requests to MainActivity, and two toggles store or forget a PIN protected by
 * biometrics. Enabling asks for the PIN through a dialog, generates a secret key named after the
 * PIN type, keeps the PIN in tempPin and opens the biometric prompt. On success the PIN is
 * encrypted with that key, and the ciphertext and IV are saved in the app object. Disabling clears
 * the saved PIN and deletes the key, and updateUI relabels both toggles from whether a PIN is
 * saved.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.databinding.FragmentCardControlBinding
import by.peltelin.avid.android.avidreader.intf.OnCardClickListener
import by.peltelin.avid.android.avidreader.intf.PinReceiver
import by.peltelin.avid.android.avidreader.util.BiometricUtil
import by.peltelin.avid.android.avidreader.util.HintUtils
import java.util.concurrent.Executor

class CardControlFragment : Fragment() {
    private companion object {
        const val TAG = "CardControlFragment"
    }

    private var _binding: FragmentCardControlBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * because of the !!.
     */
    val binding get() = _binding!!

    private var cardListener: OnCardClickListener? = null
    private var hintUtils: HintUtils? = null

    // biometric prompt
    internal lateinit var appDialogManager: AppDialogManager
    private lateinit var executor: Executor
    /*
    biometricPrompt - это само окно (с описанием запроса - что и для чего запрашивается, о возможных
    ошибках, об успехе операции и т.п.). Для его работы нужно указать executor - поток в котором
    будет работать окно запроса биометрии. Также указываем promptInfo - информацию, содержащую доп.
    инфо для отображения пользователю: заголовок, доступные методы и т.п. Также указываем некоторые
    колбэки из интерфейса AuthenticationCallback, содержащие обработчики событий окна запроса биометрии
    */
    internal val biometricPrompt: BiometricPrompt by lazy {
        // Built lazily on first access, which comes from a toggle click, so executor and
        // appDialogManager set in onCreateView are already initialised. The main executor makes
        // the callbacks run on the UI thread, where touching binding is allowed.
        BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // The library's errString is formatted into the shown message. No PIN is saved, so
                // the toggle keeps its enable label.
                appDialogManager.showMessage(view ?: binding.root, getString(R.string.bio_auth_error_f, errString))
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The key name is the PIN type's name, e.g. PIN1, matching the key generated in
                // the click handler before authenticate was called.
                val secretKey = BiometricUtil.getSecretKey(tempPin.pinType.name)
                val cipher = BiometricUtil.getEncryptCipher(secretKey)
                val pin = tempPin.pinValue.toByteArray(Charsets.UTF_8)
                // The cipher picks its IV when initialised; the IV is saved next to the ciphertext
                // because decryption needs the same IV.
                val encodedData = cipher.doFinal(pin)
                when (tempPin.pinType) {
                    PinType.PIN1 -> AvApp.instance.setPin1(encodedData, cipher.iv)
                    PinType.PIN2 -> AvApp.instance.setPin2(encodedData, cipher.iv)
                    else -> TODO()
                }
                // The saved PIN is now non-empty, so the toggle switches to its disable label.
                updateUI()
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
        })
    }

    /**
     * Accepts strong biometrics or the device screen lock. With DEVICE_CREDENTIAL allowed, the
     * builder must not be given a negative button text, so none is set.
     */
    internal val promptInfo: BiometricPrompt.PromptInfo by lazy {
        BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_prompt_title))
                .setSubtitle(getString(R.string.biometric_prompt_subtitle))
                .setAllowedAuthenticators(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG or
                        androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                .build()
    }

    /**
     * Written in receivePIN just before authenticate and read in onAuthenticationSucceeded;
     * reading it before any PIN was entered would throw.
     */
    internal lateinit var tempPin: PIN // содержит временный PIN для операции шифрования биометрией

    private fun getFragmentId() : Int {
        val idFragment = R.layout.fragment_start
        Log.i(TAG, "getFragmentId: $idFragment")
        return idFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        Log.i(TAG, "onCreateView...")

        // The host activity must be both a BaseActivity and an OnCardClickListener, otherwise
        // these casts throw.
        appDialogManager = AppDialogManager((requireActivity() as BaseActivity))
        cardListener = requireActivity() as OnCardClickListener

        _binding = FragmentCardControlBinding.inflate(inflater, container, false)

        hintUtils = HintUtils(appDialogManager)

        // создаем executor
        executor = ContextCompat.getMainExecutor(requireContext())

        Log.i(TAG, "onCreateView done")

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated...")

        // These handlers require the host activity to be MainActivity.
        binding.changePin1.setOnClickListener { (requireActivity() as MainActivity).showChangePin1(null) }
        binding.changePin2.setOnClickListener { (requireActivity() as MainActivity).showChangePin2(null) }
        binding.unblockPin1.setOnClickListener { (requireActivity() as MainActivity).showUnlockPin1(null) }
        binding.unblockPin2.setOnClickListener { (requireActivity() as MainActivity).showUnlockPin2(null) }
        binding.unlockPin1.setOnClickListener { (requireActivity() as MainActivity).showCanAuth() }

        // The visibility set here drives the whole biometric section, because the PIN2 toggle and
        // both dividers copy it below.
        binding.biometryPin1.visibility = View.GONE

        // section biometry
        binding.biometryPin2.visibility = if (binding.biometryPin1.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        binding.biometryPin1Divider.visibility = if (binding.biometryPin1.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        binding.biometryPin2Divider.visibility = if (binding.biometryPin2.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        binding.biometryPin1.setOnClickListener {
            // An empty saved PIN means the toggle is off. Turning it on needs the PIN entered and
            // a successful biometric check; otherwise the tap turns it off.
            if (AvApp.instance.pin1.isEmpty()) {
                appDialogManager.showPin1Dialog(this, object : PinReceiver {
                    override fun receivePIN(pin: PIN) {
                        // создашь секретный ключ, сохраниет его и создаем шифр, в который
                        // будем шифровать пин и сохранять
                        BiometricUtil.generateKey(PinType.PIN1.name)
                        // The key is generated before the prompt opens so the success callback can
                        // fetch it by the same name. If the prompt errors or is dismissed, the key
                        // remains but no PIN is saved.
                        tempPin = pin
                        biometricPrompt.authenticate(promptInfo)
                    }

                    override fun cancel() {}
                })
            } else {
                // Both the encrypted PIN and its key are removed, so a later enable starts from a
                // newly generated key.
                AvApp.instance.clearPin1()
                BiometricUtil.clearSecretKey(PinType.PIN1.name)
                updateUI()
            }
        }
        binding.biometryPin2.setOnClickListener {
            if (AvApp.instance.pin2.isEmpty()) {
                appDialogManager.showPin2Dialog(this, object : PinReceiver {
                    override fun receivePIN(pin: PIN) {
                        // создашь секретный ключ, сохраниет его и создаем шифр, в который
                        // будем шифровать пин и сохранять
                        BiometricUtil.generateKey(PinType.PIN2.name)
                        tempPin = pin
                        biometricPrompt.authenticate(promptInfo)
                    }

                    override fun cancel() {}
                })
            } else {
                AvApp.instance.clearPin2()
                BiometricUtil.clearSecretKey(PinType.PIN2.name)
                updateUI()
            }
        }

        // Sets the initial toggle labels from what is already saved.
        updateUI()
        Log.i(TAG, "onViewCreated done.")
    }

    internal fun updateUI() {
        // Each label names the action a tap would perform; e.g. an empty PIN1 shows the enable
        // text.
        binding.biometryPin1.setText(if (AvApp.instance.pin1.isEmpty()) R.string.enable_biometric_pin1 else R.string.disable_biometric_pin1)
        binding.biometryPin2.setText(if (AvApp.instance.pin2.isEmpty()) R.string.enable_biometric_pin2 else R.string.disable_biometric_pin2)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }
}
