/*
 * Reads a CAN and the current PIN1 from the form and queues them on MainActivity as an
 * AuthByPinCanCommand of type AuthByCan. Unlike the change and unlock screens, pinProcessAction
 * sends nothing through a receiver interface; it only stores the command in the activity's
 * nextCommand property. validateInput checks each value's length against the CardUtils rule for
 * its own PIN type.
 */
package by.peltelin.avid.android.avidreader.ui

import android.view.View
import by.peltelin.avid.android.avidreader.app.PIN
import by.peltelin.avid.android.avidreader.app.PinType
import by.peltelin.avid.android.avidreader.id_card.cmd.AuthByPinCanCommand
import by.peltelin.avid.android.avidreader.id_card.cmd.CommandType
import by.peltelin.avid.android.avidreader.util.CardUtils
import java.util.LinkedList

/**
 * UnSuspend PIN1 fragment
 */
class Pin1UnSuspendFragment : PinProcessingAbstractFragment() {
  private companion object {
    const val TAG = "Pin1UnSuspendFragment"
  }

  override fun getVisibleViews(): List<View> {
    return listOf(
      binding.textInputLayoutCan,
      binding.textMessageCanAuth,
      binding.textInputLayoutCurrentPin1,
      binding.textMessage6digits,
      binding.linearLayoutButtons
    )
  }

  /**
   * The host must be a MainActivity, or either cast throws. The same activity instance also backs
   * the ShowCanAuthRepeater passed as the command's repeater.
   */
  override fun pinProcessAction(onPinProcessed: (Boolean) -> Unit, onCloseResultMessage: () -> Unit) {
    (activity as MainActivity).nextCommand = AuthByPinCanCommand(
      CommandType.AuthByCan,
      can = PIN(PinType.CAN, binding.editTextCan.text.toString()),
      pin1 = PIN(PinType.PIN1, binding.editTextCurrentPin1.text.toString()),
      commandRepeater = ShowCanAuthRepeater(activity as MainActivity)
    )
  }

  /**
   * Errors come back in field order, CAN before PIN1, and an empty list means both lengths passed.
   */
  override fun validateInput(): LinkedList<PinValidationError> {
    val errors = LinkedList<PinValidationError>()
    
    // Validate CAN
    if (!CardUtils.isPinFilledOK(PinType.CAN, binding.editTextCan.text.length)) {
      errors.add(PinValidationError(PinField.Can, PinType.CAN, PinValidationError.Error.IncorrectLength))
    }
    
    // Validate current PIN
    if (!CardUtils.isPinFilledOK(PinType.PIN1, binding.editTextCurrentPin1.text.length)) {
      errors.add(PinValidationError(PinField.CurrentPin1, PinType.PIN1, PinValidationError.Error.IncorrectLength))
    }
    
    return errors
  }

}
