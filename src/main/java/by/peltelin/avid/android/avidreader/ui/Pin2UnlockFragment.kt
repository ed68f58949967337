/*
 * Reads the PUK and a new PIN2 from the form and passes them to the host activity as a PIN2 unlock
 * request through PinUnlockReceiver. It works like the PIN1 unlock screen, but with the PIN2
 * fields and the PIN2 length rule. validateInput length-checks both fields, and pinProcessAction
 * forwards them.
 */
package by.peltelin.avid.android.avidreader.ui

import android.view.View
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.intf.PinUnlockReceiver
import by.peltelin.avid.android.avidreader.util.CardUtils
import java.util.LinkedList

/**
 * UnLock PIN2 fragment
 */
class Pin2UnlockFragment : PinProcessingAbstractFragment() {
  private companion object {
    const val TAG = "Pin2UnlockFragment"
  }

  override fun getVisibleViews(): List<View> {
    return listOf(
      binding.textInputLayoutPuc,
      binding.textMessagePucAuth,
      binding.textInputLayoutNewPin2,
      binding.textMessage7digits,
      binding.linearLayoutButtons
    )
  }

  /**
   * The host activity must implement PinUnlockReceiver, or the cast throws. Building the new PIN
   * with PinType.PIN2 is the only difference from the PIN1 unlock call.
   */
  override fun pinProcessAction(onPinProcessed: (Boolean) -> Unit, onCloseResultMessage: () -> Unit) {
    (activity as PinUnlockReceiver).receiveUnlockPIN(
      null,
      PIN(PinType.PUK, binding.editTextPuc.text.toString()),
      PIN(PinType.PIN2, binding.editTextNewPin2.text.toString()),
    )
  }

  /**
   * Returns an empty list when both lengths pass; otherwise the PUK error comes before the
   * new-PIN2 error.
   */
  override fun validateInput(): LinkedList<PinValidationError> {
    val errors = LinkedList<PinValidationError>()
    
    // Validate PUC
    if (!CardUtils.isPinFilledOK(PinType.PUK, binding.editTextPuc.text.length)) {
      errors.add(PinValidationError(PinField.Puc, PinType.PUK, PinValidationError.Error.IncorrectLength))
    }
    
    // Validate new PIN
    if (!CardUtils.isPinFilledOK(PinType.PIN2, binding.editTextNewPin2.text.length)) {
      errors.add(PinValidationError(PinField.NewPin2, PinType.PIN2, PinValidationError.Error.IncorrectLength))
    }
    
    return errors
  }

}
