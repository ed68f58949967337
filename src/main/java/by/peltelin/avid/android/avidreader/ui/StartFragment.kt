/*
 * Shows the home screen for the stored ID card, with its photo, personal number and names, and
 * buttons to add a card, scan a QR code, open card control, view card info and present the card
 * over NFC host card emulation. Most actions are handed to the hosting activity, which is cast to
 * BaseActivity, UiController, OnCardClickListener and HostActor, so it must implement all of them.
 * The AppDialogManager created in onCreateView is the shared route to app status, the card holder
 * and the HCE manager. onViewCreated builds the biometric prompt and registers a status listener
 * that onDestroyView removes, while onResume refreshes the card view and onStop clears the
 * activity's current-fragment reference.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AvAppStatus
import by.peltelin.avid.android.avidreader.databinding.FragmentStartBinding
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.db.CardListMaterialAdapter
import by.peltelin.avid.android.avidreader.intf.AnyCardReceiver
import by.peltelin.avid.android.avidreader.intf.HceResult
import by.peltelin.avid.android.avidreader.intf.HceResultReceiver
import by.peltelin.avid.android.avidreader.intf.HostActor
import by.peltelin.avid.android.avidreader.intf.NfcStateListener
import by.peltelin.avid.android.avidreader.intf.OnCardClickListener
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import by.peltelin.avid.android.avidreader.intf.UiController
import by.peltelin.avid.android.avidreader.util.CommonUtils
import by.peltelin.avid.android.avidreader.util.HintUtils
import com.gemalto.jp2.JP2Decoder
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Home screen and main menu
 */
class StartFragment : Fragment(), OnCardClickListener, AvAppStatus.StatusChangeListener, NfcStateListener {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws a NullPointerException.
     */
    private var _binding: FragmentStartBinding? = null
    private val binding get() = _binding!!

    private val adapter = CardListMaterialAdapter(this)
    /**
     * Assigned in onCreateView, so anything using it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var appDialogManager: AppDialogManager

    /**
     * The hosting activity; the four OnCardClickListener overrides below pass their calls straight
     * to it.
     */
    private lateinit var cardListener: OnCardClickListener
    private lateinit var hintUtils: HintUtils
    /**
     * Holds the hint chosen in onResume.
     */
    private var lastHint: HintUtils.Hint? = null

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView...")
        // Both casts throw ClassCastException if the activity does not implement the expected
        // types.
        appDialogManager = AppDialogManager(requireActivity() as BaseActivity)
        cardListener = requireActivity() as OnCardClickListener

        _binding = FragmentStartBinding.inflate(inflater, container, false)
        // Built after appDialogManager because HintUtils takes it as a dependency.
        hintUtils = HintUtils(appDialogManager)

        // Main-thread executor for the biometric prompt
        executor = ContextCompat.getMainExecutor(requireContext())

        Log.i(TAG, "onCreateView done")
        return binding.root
    }

    private fun getFragmentId(): Int {
        val id = R.layout.fragment_start
        Log.i(TAG, "getFragmentId: $id")
        return id
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.i(TAG, "onViewCreated...")

        // BiometricPrompt requires negative button text when device-credential fallback is not
        // allowed, so build() would throw without it.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_prompt_title))
            .setSubtitle(getString(R.string.biometric_prompt_subtitle))
            .setNegativeButtonText(getString(R.string.biometric_prompt_cancel))
            .build()

        // Callbacks run on the main-thread executor, so they can show dialogs and toasts directly.
        val authenticationCallback = object: BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Also reached when the user presses the negative button or dismisses the prompt,
                // since BiometricPrompt reports those as errors.
                appDialogManager.showMessage(view, getString(R.string.bio_auth_error_f, errString), null, 0)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                startHcePresentation(view)
            }

            // Called for a biometric that was read but not recognised; the prompt stays open for
            // another try.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Toast.makeText(requireContext(), "Authentication failed",
                    Toast.LENGTH_SHORT).show()
            }
        }

        biometricPrompt = BiometricPrompt(this, executor, authenticationCallback)

        val mainActivity: UiController = requireActivity() as UiController

        binding.cardAddIdCard.setOnClickListener {
            Log.d(TAG, "Add ID-card clicked")
            mainActivity.startAddingCard("cardAddIdCard.Button", it, null)
        }

        binding.cardScan.setOnClickListener {
            Log.d(TAG, "Scan clicked")
            // selectCard runs on an IO-dispatcher coroutine, so the receiver callbacks arrive on
            // whatever thread the activity calls them from. Here it is the clicked view.
            CoroutineScope(Dispatchers.IO).launch {
                mainActivity.selectCard(it, getString(R.string.select_card_title_qr), null, object: AnyCardReceiver {
                    // A chosen card starts the scan with that card, "no card" starts it with null,
                    // and cancelling shows an error.
                    override fun receiveCard(card: Card) {
                        mainActivity.scanQrCode(it, card)
                    }

                    override fun receiveNoCard() {
                        mainActivity.scanQrCode(it, null)
                    }

                    override fun cancel() {
                        appDialogManager.showMessage(it, R.string.err_add_idcard)
                    }
                })
            }
        }

        binding.cardControl.setOnClickListener {
            findNavController().navigate(R.id.action_FirstFragment_to_CardControlFragment)
        }
        binding.cardStatus.setOnClickListener {
            Log.d(TAG, "Status clicked")

            // Info is shown only for a card that has been fully entered. A partially entered card
            // gets the same message as no card.
            val card = appDialogManager.toolApp.cardHolder.currentCard
            if (card != null && card.isCompleted) {
                showCardInfoDialog(it, card)
            } else {
                appDialogManager.showMessage(it, "Добавьте карту. Сведения можно получить только по сохраненной карте", isError = true)
            }
        }
        // Presentation needs three things: the app status must be card-ready, the current card
        // must be completed and HCE must be enabled. If fingerprint is required, the prompt's
        // success callback starts the presentation; otherwise it starts at once.
        binding.cardPresentHCE.setOnClickListener {
            Log.d(TAG, "Present HCE clicked")
            // Проверка, что карта активирована

            var fCardReady = false
            if (appDialogManager.toolApp.appStatus.statusInfo.status.isCardReadyStatus) {
                val card = appDialogManager.toolApp.cardHolder.currentCard
                if (card != null && card.isCompleted) {
                    if (appDialogManager.toolApp.hceManager.isHceEnabled) {
                        fCardReady = true
                        if (appDialogManager.toolApp.hceManager.isHceFingerprintEnabled) {
                            // Запрос сканирования Fingerprint
                            // После сканирования будет startHcePresentation
                            biometricPrompt.authenticate(promptInfo)
                        } else {
                            // Сразу включаем эмуляцию
                            startHcePresentation(view)
                        }
                    }
                }
            }
            // Any failed check shows an error whose action clicks the add-card button on the
            // user's behalf.
            if (!fCardReady) {
                appDialogManager.showMessage(it,"Для использования с NFC reader необходимо загрузить ID-карту.", {
                    binding.cardAddIdCard.performClick()
                }, isError = true)
            }
        }
        // Paired with removeListener in onDestroyView, so status changes reach onStatusChange only
        // while the view exists.
        appDialogManager.toolApp.appStatus.addListener(this)

        Log.i(TAG, "onViewCreated done.")
    }

    /**
     * Starts emulation first and then shows a progress dialog. Cancelling that dialog calls
     * finishHcePresentation. When the receiver gets its result, it hides the dialog and shows a
     * success message or a failure message carrying result.message.
     */
    private fun startHcePresentation(view: View) {
        appDialogManager.toolApp.hceManager.startHcePresentation(object: HceResultReceiver {
            override fun onFinish(result: HceResult) {
                appDialogManager.hideProgressDialog()
                if (result.success) {
                    val message = getString(R.string.present_hce_success)
                    appDialogManager.showMessage(view, message, null, 0)
                } else {
                    val message = getString(R.string.present_hce_failure_f, result.message)
                    appDialogManager.showMessage(view, message, {
                    }, 0)
                }
            }
        })
        appDialogManager.showProgressDialog(
            this,
            ProgressViewer.ProgressParameters(
                getString(R.string.present_hce_start),
                getString(R.string.present_hce_start_description)
            )
        ) {
            appDialogManager.toolApp.hceManager.finishHcePresentation()
        }
    }

    /**
     * When the fragment is detached, null is passed instead, which renders the "no card" state.
     */
    private fun displayCardOnUI() {
        var card: Card? = null
        if (isAdded) {
            card = appDialogManager.toolApp.cardHolder.currentCard
        }
        showCurrentCardOnUI(card)
    }

    override fun onStart() {
        super.onStart()
        Log.i(TAG, "onStart...")
        (requireActivity() as AppCompatActivity).supportActionBar?.setTitle(appDialogManager.toolApp.title)
    }

    /**
     * onResume runs after onStart, so the empty title set here replaces the one onStart just
     * applied.
     */
    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume...")
        (requireActivity() as BaseActivity).supportActionBar?.setTitle("")
        (requireActivity() as HostActor).setCurrentFragment(this)

        displayCardOnUI()
        // Pushes the current status at once instead of waiting for the next change notification.
        onStatusChange(appDialogManager.toolApp.appStatus.statusInfo)

        // An empty string restores the default hint text.
        showStatusChangeOnUI("")

        showHint(hintUtils.getNextHint(appDialogManager.toolApp.appStatus))

        // Show the hint only if it fits into the root layout
        binding.hint.post {
            // post defers the check until after layout, when y and height hold measured values.
            binding.hint.isVisible = binding.hint.y + binding.hint.height < binding.root.height
        }
    }

    override fun onPause() {
        super.onPause()
        Log.i(TAG, "onPause...")
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop...")
        (requireActivity() as HostActor).setCurrentFragment(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        appDialogManager.toolApp.appStatus.removeListener(this)
    }

    companion object {
        private const val TAG = "StartFragment"
    }

    /**
     * May be called from any thread, so the work is moved onto the UI thread. requireActivity
     * throws if the fragment is detached when a change arrives.
     */
    override fun onStatusChange(statusInfo: AvAppStatus.StatusInfo) {
        Log.d(TAG, "onStatusChange $statusInfo")
        requireActivity().runOnUiThread {
            showStatus(statusInfo)
        }

    }

    private fun showStatus(statusInfo: AvAppStatus.StatusInfo) {
    }

    override fun nfcOn() {
    }

    override fun nfcOff() {
    }

    override fun scanQrCodeWith(view: View, card: Card) {
        cardListener.scanQrCodeWith(view, card)
    }

    override fun showCardInfoDialog(view: View, card: Card) {
        cardListener.showCardInfoDialog(view, card)
    }

    override fun showManageMenu(view: View, card: Card) {
        cardListener.showManageMenu(view, card)
    }

    override fun activate(view: View, card: Card) {
        cardListener.activate(view, card)
    }

    private fun showHint(hint: HintUtils.Hint) {
        lastHint = hint
    }

    /**
     * Public entry that can be called from background threads. Rendering itself must happen on the
     * UI thread.
     */
    fun showCurrentCard(card: Card?) {
        requireActivity().runOnUiThread {
            showCurrentCardOnUI(card)
        }
    }

    /**
     * Renders nothing when the card exists but is incomplete, because card?.isCompleted != false
     * is true only for null or completed cards. With null, cardCompleted is false: the help info
     * is shown and the add button stays clickable with the add icon. With a completed card, the
     * card panel and pink icon are shown and clicking is disabled.
     */
    private fun showCurrentCardOnUI(card: Card?) {
        val currentCard = listOfNotNull(card)
        // Показываем карту, только если она полностью введена
        if (card?.isCompleted != false) {
            Log.i(TAG, "showCurrentCardOnUI: list.size=${currentCard.size}")
            val cardCompleted = card != null && card.isCompleted
            binding.idcIdcard.isVisible = cardCompleted
            binding.idcHelpInfo.isVisible = !cardCompleted
            binding.cardAddIdCard.isClickable = !cardCompleted
            binding.cardAddIdCard.setImageResource(if (cardCompleted)  R.drawable.idc_idcard_pink else R.drawable.idc_add_card)

            // The photo is stored as Base64 JPEG 2000 and is decoded to a bitmap on the calling
            // thread.
            card?.photo?.let { binding.idcPhoto.setImageBitmap(JP2Decoder(CommonUtils.fromBase64(it)).decode()) }
            card?.run {
                binding.idcCardLich.text = this.lich
                // Names are split on single spaces: for nameRu "A B C", index 0 "A" is the family
                // name, 1 "B" the given name and 2 "C" the middle name. Latin lines use only the
                // first two parts. get(0) cannot fail because split always returns at least one
                // element, and missing later parts become empty through getOrNull and orEmpty.
                binding.idcCardFname.text = this.nameRu?.split(" ")?.get(0).orEmpty() + "\n" + this.nameLa?.split(" ")?.get(0).orEmpty()
                binding.idcCardName.text = this.nameRu?.split(" ")?.getOrNull(1).orEmpty() + "\n" + this.nameLa?.split(" ")?.getOrNull(1).orEmpty()
                binding.idcCardMname.text = this.nameRu?.split(" ")?.getOrNull(2).orEmpty()
            }
        }
    }

    /**
     * Shows the given text in the hint area, or the default idc_hint string when it is empty.
     */
    fun showStatusChangeOnUI(status: String) {
        if (status.isNotEmpty()) {
            binding.hintText.text = status
        } else {
            binding.hintText.setText(R.string.idc_hint)
        }
    }

    private fun showStatusInfoDialog(view: View, hint: HintUtils.Hint?) {
        val appStatus = appDialogManager.toolApp.appStatus.status
        val card = appDialogManager.toolApp.cardHolder.currentCard
        appDialogManager.showStatusInfoDialog(view, appStatus, card, hint)
    }
}
