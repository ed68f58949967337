/*
 * Reads the current and new PIN1 from the form and hands them to the host activity as a PIN1
 * change request through PinChangeReceiver. getVisibleViews picks the rows this screen shows.
 * validateInput checks both entered lengths with CardUtils, and pinProcessAction forwards the two
 * values.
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
 * Change PIN1 fragment
 */
class Pin1ChangeFragment : PinProcessingAbstractFragment() {
  private companion object {
    const val TAG = "Pin1ChangeFragment"
  }

  override fun getVisibleViews(): List<View> {
    return listOf(
      binding.textInputLayoutCurrentPin1,
      binding.textInputLayoutNewPin1,
      binding.textMessage6digits,
      binding.linearLayoutButtons
    )
  }

  /**
   * The host activity must implement PinChangeReceiver, or the cast throws ClassCastException.
   */
  override fun pinProcessAction(onPinProcessed: (Boolean) -> Unit, onCloseResultMessage: () -> Unit) {
    // The current PIN1 is sent twice: once as the authenticating PIN, and again as the old value
    // inside the PIN2Change record typed PIN1.
    val pin1 = binding.editTextCurrentPin1.text.toString()
    val newPin1 = binding.editTextNewPin1.text.toString()
    (activity as PinChangeReceiver).receiveChangePIN(
      null, PIN(PinType.PIN1, pin1), PIN2Change(PinType.PIN1, pin1, newPin1)
    )
  }

  /**
   * The two checks run independently, so when both lengths fail the list holds two errors, current
   * before new. An empty list means both passed.
   */
  override fun validateInput(): LinkedList<PinValidationError> {
    val errors = LinkedList<PinValidationError>()
    
    // Validate current PIN
    if (!CardUtils.isPinFilledOK(PinType.PIN1, binding.editTextCurrentPin1.text.length)) {
      errors.add(PinValidationError(PinField.CurrentPin1, PinType.PIN1, PinValidationError.Error.IncorrectLength))
    }
    
    // Validate new PIN
    if (!CardUtils.isPinFilledOK(PinType.PIN1, binding.editTextNewPin1.text.length)) {
      errors.add(PinValidationError(PinField.NewPin1, PinType.PIN1, PinValidationError.Error.IncorrectLength))
    }
    
    return errors
  }

}
