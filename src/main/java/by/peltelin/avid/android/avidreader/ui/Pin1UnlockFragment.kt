/*
 * Reads the PUK and a new PIN1 from the form and passes them to the host activity as a PIN1 unlock
 * request through PinUnlockReceiver. getVisibleViews shows the PUK and new-PIN1 rows,
 * validateInput length-checks both, and pinProcessAction forwards them.
 */
package by.peltelin.avid.android.avidreader.ui

import android.view.View
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.intf.PinUnlockReceiver
import by.peltelin.avid.android.avidreader.util.CardUtils
import java.util.LinkedList

/**
 * UnLock PIN1 fragment
 */
class Pin1UnlockFragment : PinProcessingAbstractFragment() {
  private companion object {
    const val TAG = "Pin1UnlockFragment"
  }

  override fun getVisibleViews(): List<View> {
    return listOf(
      binding.textInputLayoutPuc,
      binding.textMessagePucAuth,
      binding.textInputLayoutNewPin1,
      binding.textMessage6digits,
      binding.linearLayoutButtons
    )
  }

  /**
   * The host activity must implement PinUnlockReceiver, or the cast throws. The value from the Puc
   * field is typed PinType.PUK, the same type its length check uses.
   */
  override fun pinProcessAction(onPinProcessed: (Boolean) -> Unit, onCloseResultMessage: () -> Unit) {
    (activity as PinUnlockReceiver).receiveUnlockPIN(
      null,
      PIN(PinType.PUK, binding.editTextPuc.text.toString()),
      PIN(PinType.PIN1, binding.editTextNewPin1.text.toString()),
    )
  }

  /**
   * An empty list means both lengths passed; otherwise the PUK error comes before the new-PIN1
   * error.
   */
  override fun validateInput(): LinkedList<PinValidationError> {
    val errors = LinkedList<PinValidationError>()
    
    // Validate PUC
    if (!CardUtils.isPinFilledOK(PinType.PUK, binding.editTextPuc.text.length)) {
      errors.add(PinValidationError(PinField.Puc, PinType.PUK, PinValidationError.Error.IncorrectLength))
    }
    
    // Validate new PIN
    if (!CardUtils.isPinFilledOK(PinType.PIN1, binding.editTextNewPin1.text.length)) {
      errors.add(PinValidationError(PinField.NewPin1, PinType.PIN1, PinValidationError.Error.IncorrectLength))
    }
    
    return errors
  }

}
