/*
 * Settings screen built from a preference XML resource, with listeners for a phone number, a
 * fingerprint checkbox and several action rows. onCreatePreferences must run first because it
 * creates the AppDialogManager that every later callback uses for context, dialogs and messages.
 * onViewCreated wires the listeners and starts a background job that shows the app version and
 * card count and stores the count in cardsCount, which actClearCards later reads. While resumed,
 * the fragment registers itself with the hosting activity as the current fragment and clears that
 * in onStop.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppDialogManager
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.intf.AnswerReceiver
import by.peltelin.avid.android.avidreader.intf.HostActor
import by.peltelin.avid.android.avidreader.intf.UiController
import by.peltelin.avid.android.avidreader.util.BiometricUtil
import by.peltelin.avid.android.avidreader.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingsFragment : PreferenceFragmentCompat() {

    companion object {
        private const val TAG = "SettingsFragment"
    }

    protected lateinit var appDialogManager: AppDialogManager
    /**
     * Stays -1 until the background load in onViewCreated finishes; actClearCards only skips its
     * dialog on exactly 0, so a tap before loading still asks the question.
     */
    protected var cardsCount = -1
    /**
     * Root view kept from onViewCreated so checkHceFingerprintMode has an anchor for messages;
     * being lateinit, it is only usable after onViewCreated.
     */
    private lateinit var savedView: View

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Log.i(TAG, "onCreatePreferences")
        setPreferencesFromResource(R.xml.preference_screen, rootKey)
        val mainActivity = requireActivity() as BaseActivity
        // Created here because PreferenceFragmentCompat calls onCreatePreferences from onCreate,
        // before onCreateView, which already reads appDialogManager.context.
        appDialogManager = AppDialogManager(mainActivity)
        val preferences = preferenceManager
        val phoneNumberPref = preferences.findPreference<EditTextPreference>(getString(R.string.pref_phone_number))
        // The hint is applied each time the edit dialog binds its text field.
        phoneNumberPref?.setOnBindEditTextListener { editText ->
            editText.setHint(R.string.phone_pref_hint)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView")
        val view = super.onCreateView(inflater, container, savedInstanceState)
        ContextCompat.getColor(appDialogManager.context, R.color.pastel_orange_extra_light98).let {
            view!!.setBackgroundColor(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedView = view
        // require listener for edit text preference
        val phoneNumberEdit =
            findPreference<Preference>(getString(R.string.pref_phone_number))
        // Returning false from a change listener makes the preference keep its old value, so a
        // failed update leaves the stored number unchanged.
        phoneNumberEdit?.setOnPreferenceChangeListener { preference, newValue ->
            updatePhoneNumber(preference, newValue)
        }

        val hceFingerprintCheckbox =
            findPreference<Preference>(getString(R.string.pref_hce_with_fingerprint))
        // Same rule: if checkHceFingerprintMode returns false, the checkbox does not toggle.
        hceFingerprintCheckbox?.setOnPreferenceChangeListener { preference, newValue ->
            checkHceFingerprintMode(preference, newValue as Boolean)
        }

        // set show card menu button
        val btnCardMenu = findPreference<Preference>(getString(R.string.pref_card_menu))
        btnCardMenu?.setOnPreferenceClickListener { pref ->
            val position = (listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(pref)
            val menuAnchor = listView.findViewHolderForAdapterPosition(position)?.itemView ?: listView
            actShowCardMenu(menuAnchor)
            true
        }
        // set clear cards
        val btnClearCards = findPreference<Preference>(getString(R.string.pref_cards_clear))
        btnClearCards?.setOnPreferenceClickListener {
            actClearCards(view)
            true
        }
        // set show change log
        val btnNews = findPreference<Preference>(getString(R.string.pref_changelog))
        btnNews?.setOnPreferenceClickListener {
            appDialogManager.showChangelog(true, appDialogManager.generateChangelogTitle())
            true
        }
        // set licenses
        val btnLicenses = findPreference<Preference>(getString(R.string.pref_licenses))
        btnLicenses?.setOnPreferenceClickListener {
            appDialogManager.showLicenses()
            true
        }
        // set email logcat
        val btnLogcat = findPreference<Preference>(getString(R.string.pref_email_logcat))
        btnLogcat?.setOnPreferenceClickListener {
            emailLogcatLogs(view)
            true
        }
        // Version and card count are read off the main thread, then text views are set on the UI
        // thread; findViewById with ?. skips views missing from the layout.
        CoroutineScope(Dispatchers.IO).launch {
            val appName =
                appDialogManager.readAppVersion(requireContext().getString(R.string.app_name), R.string.app_name_f)
            // Also saved in the field so actClearCards can tell whether there is anything to
            // clear.
            cardsCount = appDialogManager.toolApp.database.repository().cardCount
            val cardsCountText = appDialogManager.getString(R.string.app_cards_count_f, cardsCount)
            delay(150)
            appDialogManager.activity.runOnUiThread {
                view.findViewById<TextView>(R.id.appNameTextView)?.text = appName
                view.findViewById<TextView>(R.id.app_idcard_count)?.text = cardsCountText
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume...")
        // isAdded guards the cast; the host sees this fragment as current between onResume and
        // onStop.
        if (isAdded) (requireActivity() as HostActor).setCurrentFragment(this)
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop...")
        if (isAdded) (requireActivity() as HostActor).setCurrentFragment(null)
    }

    private fun actShowCardMenu(view: View) {
        val ui = appDialogManager.activity as UiController
        appDialogManager.activity.runOnUiThread {
            ui.showAnyCardMenu(view)
        }
    }

    private fun actClearCards(view: View) {
        // Example: cardsCount 0 shows the "none" message only, while -1 (not loaded) or 5 both
        // open the confirmation dialog.
        if (cardsCount != 0) {
            appDialogManager.showQuestionDialog(
                    appDialogManager.activity,
                    appDialogManager.activity.getString(R.string.op_clear_cards),
                    appDialogManager.activity.getString(R.string.qu_clear_cards),
                    object : AnswerReceiver {
                        override fun receiveYes() {
                            // Clearing runs on the IO dispatcher; afterwards the done message is
                            // shown and returnBackToFragment pops this screen on the UI thread.
                            CoroutineScope(Dispatchers.IO).launch {
                                (requireActivity() as UiController).clearAllCards()
                                appDialogManager.showMessage(view, R.string.op_clear_cards_done)
                                returnBackToFragment()
                            }
                        }

                        // Cancelling the dialog does nothing, so cards and navigation stay as they
                        // are.
                        override fun cancel() {}
                    })
        } else {
            appDialogManager.showMessage(view, R.string.op_clear_cards_none)
        }
    }

    /**
     * Posts the pop to the UI thread so it can be called from the background coroutine in
     * actClearCards.
     */
    internal fun returnBackToFragment() {
        appDialogManager.activity.runOnUiThread {
            val navController = findNavController()
            navController.popBackStack()
        }
    }

    private fun emailLogcatLogs(view: View) {
        val utils = LogUtils(appDialogManager)
        // sendLogEmail returning false is reported to the user with the log preparation error.
        if (!utils.sendLogEmail()) {
            appDialogManager.showMessage(view, R.string.err_prepare_log)
        }
    }

    private fun updatePhoneNumber(preference: Preference, newValue: Any): Boolean {
        val phoneNumber = newValue as String
        // Any exception from updateAccountId is turned into false, so the change listener rejects
        // the new number instead of saving it.
        return try {
            AvApp.instance.updateAccountId(requireActivity(), phoneNumber)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun checkHceFingerprintMode(preference: Preference, newValue: Boolean): Boolean {
        Log.i(TAG, "hceFingerprintCheckbox new value: $newValue")
        var result = true
        val availability = BiometricUtil.getBiometricAvailability(requireContext())
        // Only BaSuccess and statuses not listed here leave result true; no enrolment, no hardware
        // or unavailable each show a message and return false, so enabling the option is refused.
        when (availability) {
            BiometricUtil.BiometricAvailability.BaSuccess -> result = true
            BiometricUtil.BiometricAvailability.BaNoneEnrolled -> {
                appDialogManager.showMessage(savedView, getString(R.string.biometric_not_set))
                result = false
            }
            BiometricUtil.BiometricAvailability.BaNoHardware -> {
                appDialogManager.showMessage(savedView, getString(R.string.biometric_no_hardware))
                result = false
            }
            BiometricUtil.BiometricAvailability.BaUnavailable -> {
                appDialogManager.showMessage(savedView, getString(R.string.biometric_not_available))
                result = false
            }
            else -> {}
        }
        return result
    }

}
