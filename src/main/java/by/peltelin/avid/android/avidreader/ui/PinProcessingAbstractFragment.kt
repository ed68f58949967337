/*
 * Serves as the base for PIN-handling screens. It inflates one shared layout, hides each top-level
 * child that getVisibleViews does not return, and attaches per-PIN-type input filters. Pressing OK
 * runs the subclass's validateInput. The first error becomes a toast; otherwise pinProcessAction
 * receives onPinProcessed and onCloseResultMessage as callbacks. A successful result sets a flag
 * so that closing the result message later pops the fragment, while a failure clears every PIN
 * field.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.databinding.FragmentPinProcessingBinding
import by.peltelin.avid.android.avidreader.util.CardUtils

abstract class PinProcessingAbstractFragment : Fragment() {

    /**
     * Assigned only in onCreateView, so subclasses and callbacks must not read it before the view
     * exists.
     */
    protected lateinit var binding: FragmentPinProcessingBinding

    /**
     * Set by onPinProcessed(true) and read by onCloseResultMessage. It is reset before every
     * pinProcessAction call, so only the latest outcome decides whether the screen closes.
     */
    private var closeThisFrameAfterMessageResult = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPinProcessingBinding.inflate(
            inflater,
            container,
            false
        )

        binding.buttonCancel.setOnClickListener {
            closeThisFragment()
        }

        binding.buttonOk.setOnClickListener {
            onOkButtonClickHandler()
        }

        // Runs after binding is assigned, because getVisibleViews in a subclass is expected to
        // return views from this binding.
        setupInputFilters()
        setupVisibility()

        return binding.root
    }

    private fun setupInputFilters() {
        binding.editTextCurrentPin1.filters = CardUtils.createEditFilter(PinType.PIN1)
        binding.editTextNewPin1.filters = CardUtils.createEditFilter(PinType.PIN1)
        binding.editTextCurrentPin2.filters = CardUtils.createEditFilter(PinType.PIN2)
        binding.editTextNewPin2.filters = CardUtils.createEditFilter(PinType.PIN2)
        binding.editTextPuc.filters = CardUtils.createEditFilter(PinType.PUK)
        binding.editTextCan.filters = CardUtils.createEditFilter(PinType.CAN)
    }

    private fun setupVisibility() {
        val visibleViews = getVisibleViews()
        // Only direct children of the root are checked, and by reference, so a nested view is
        // shown or hidden with its parent container.
        binding.root.children.forEach {
            it.visibility =
                if (visibleViews.contains(it))
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    private fun onOkButtonClickHandler() {
        val validateErrors = validateInput()
        if (validateErrors.isNotEmpty()) {
            // Only the first error is shown, so the order validateInput returns decides which
            // message the user sees.
            showPinValidateError(validateErrors.first())
        } else {
            closeThisFrameAfterMessageResult = false
            pinProcessAction(::onPinProcessed, ::onCloseResultMessage)
        }
    }

    protected abstract fun pinProcessAction(
        pinProcessedAction: (Boolean) -> Unit,
        closeResultAction: () -> Unit
    )

    protected abstract fun getVisibleViews(): List<View>

    protected abstract fun validateInput(): List<PinValidationError>

    /**
     * Success does not close anything yet; closing waits until onCloseResultMessage sees the flag.
     * Clearing is posted to the UI thread, so this may be called from another thread.
     */
    fun onPinProcessed(success: Boolean) {
        if (success) {
            closeThisFrameAfterMessageResult = true
        } else {
            // When the fragment has no activity, the fields are left as they are.
            activity?.runOnUiThread {
                binding.editTextCurrentPin1.text.clear()
                binding.editTextNewPin1.text.clear()
                binding.editTextCurrentPin2.text.clear()
                binding.editTextNewPin2.text.clear()
                binding.editTextPuc.text.clear()
                binding.editTextCan.text.clear()
            }
        }
    }

    fun onCloseResultMessage() {
        if (closeThisFrameAfterMessageResult) {
            closeThisFragment()
        }
    }

    private fun showPinValidateError(validationError: PinValidationError) {
        // The message depends only on pinType, not on field or error, and the exhaustive when
        // means every new PinType needs a string here.
        val resId = when (validationError.pinType) {
            PinType.PIN1 -> R.string.dlg_pin1_not_filled
            PinType.PIN2 -> R.string.dlg_pin2_not_filled
            PinType.PUK -> R.string.dlg_puk_not_filled
            PinType.CAN -> R.string.dlg_can_not_filled
        }
        BaseCtxUtils(requireContext()).toastShort(getString(resId))
    }

    private fun closeThisFragment() {
        // Posted to the UI thread so background callbacks can close the screen; nothing happens
        // without an activity.
        activity?.runOnUiThread {
            findNavController().popBackStack()
        }
    }

    protected enum class PinField {
        CurrentPin1, NewPin1, CurrentPin2, NewPin2, Puc, Can
    }

    /**
     * This class reads only pinType; field and error are for subclasses.
     */
    protected data class PinValidationError(
        val field: PinField,
        val pinType: PinType,
        val error: Error
    ) {
        enum class Error {
            IncorrectLength
        }
    }

    private companion object {
        const val TAG = "PinProcessingAbstractFragment"
    }
}
