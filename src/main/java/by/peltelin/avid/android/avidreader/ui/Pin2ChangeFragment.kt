/*
 * Builds a PIN2 change request from three form fields: the current PIN1, the current PIN2 and the
 * new PIN2. getVisibleViews shows those rows plus the PIN1 authentication note. validateInput
 * length-checks each field by its own PIN type, and pinProcessAction sends the values through
 * PinChangeReceiver, the same receiver call the PIN1 change screen uses.
 */
package by.peltelin.avid.android.avidreader.ui

import android.view.View
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PIN2Change
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.intf.PinChangeReceiver
import by.peltelin.avid.android.avidreader.util.CardUtils
import java.util.LinkedList

/**
 * Change PIN2 fragment
 */
class Pin2ChangeFragment : PinProcessingAbstractFragment() {
  private companion object {
    const val TAG = "Pin2ChangeFragment"
  }

  override fun getVisibleViews(): List<View> {
    return listOf(
      binding.textInputLayoutCurrentPin1,
      binding.textMessagePin1Auth,
      binding.textInputLayoutCurrentPin2,
      binding.textInputLayoutNewPin2,
      binding.textMessage7digits,
      binding.linearLayoutButtons
    )
  }

  /**
   * PIN1 goes in as the authenticating PIN, while the PIN2Change record typed PIN2 carries the old
   * and new PIN2. The host must implement PinChangeReceiver, or the cast throws.
   */
  override fun pinProcessAction(onPinProcessed: (Boolean) -> Unit, onCloseResultMessage: () -> Unit) {
    val pin1 = binding.editTextCurrentPin1.text.toString()
    val pin2Current = binding.editTextCurrentPin2.text.toString()
    val pin2New = binding.editTextNewPin2.text.toString()
    (activity as PinChangeReceiver).receiveChangePIN(
      null, PIN(PinType.PIN1, pin1), PIN2Change(PinType.PIN2, pin2Current, pin2New)
    )
  }

  /**
   * Each check runs on its own, so every failing field is reported at once. The order is PIN1,
   * then current PIN2, then new PIN2.
   */
  override fun validateInput(): LinkedList<PinValidationError> {
    val errors = LinkedList<PinValidationError>()
    
    // Validate current PIN1
    if (!CardUtils.isPinFilledOK(PinType.PIN1, binding.editTextCurrentPin1.text.length)) {
      errors.add(PinValidationError(PinField.CurrentPin1, PinType.PIN1, PinValidationError.Error.IncorrectLength))
    }
    
    // Validate current PIN2
    if (!CardUtils.isPinFilledOK(PinType.PIN2, binding.editTextCurrentPin2.text.length)) {
      errors.add(PinValidationError(PinField.CurrentPin2, PinType.PIN2, PinValidationError.Error.IncorrectLength))
    }
    
    // Validate new PIN2
    if (!CardUtils.isPinFilledOK(PinType.PIN2, binding.editTextNewPin2.text.length)) {
      errors.add(PinValidationError(PinField.NewPin2, PinType.PIN2, PinValidationError.Error.IncorrectLength))
    }
    
    return errors
  }

}
