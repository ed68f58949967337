/*
 * Shows a modal yes/no question and reports the answer to the parent fragment manager as a
 * fragment result under the receiver key. create packs the key, the keyboard setting, the
 * operation and the question into the arguments. onCreate reads them back, onCreateDialog builds
 * the view from them, and the button handler sends "OK" or "CANCEL" under "dialog:result".
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.databinding.DialogQuestionBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class QuestionDialog : BaseDialog(), DialogInterface.OnClickListener {

    private var _binding: DialogQuestionBinding? = null
    /**
     * Valid only after onCreateDialog has bound the view; reading it earlier throws.
     */
    private val binding get() = _binding!!

    private lateinit var operation: String
    private lateinit var message: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key becomes an empty string. Without arguments both lateinit fields stay
        // unset, and the log line below would then throw, so instances must come from create.
        arguments?.let {
            operation = it.getString("extra.idcardreader.operation") ?: ""
            message = it.getString("extra.idcardreader.message") ?: ""
        }
        Log.i(TAG, "onCreate: receiverKey=$receiverKey, message=$message")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(TAG, "onCreateDialog: receiverKey=$receiverKey, operation=$operation")
        val a = requireActivity()

        val dialogView = View.inflate(context, R.layout.dialog_question, null)
        _binding = DialogQuestionBinding.bind(dialogView)
        binding.textViewQuestion.text = dialogMessage

        // Not cancelable by back or by outside touch, so the two buttons are the only ways to
        // close it and a result is sent whenever a button is pressed.
        val dialog = MaterialAlertDialogBuilder(a, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(dialogTitle)
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this)
            .setCancelable(false)
            .create()

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    /**
     * With an empty operation the plain title is used; with an operation it is inserted into the
     * formatted title.
     */
    private val dialogTitle: String get() =
        if (operation.isEmpty()) getString(R.string.pin_dlg_title) else getString(R.string.pin_dlg_title_f,operation)

    private val dialogMessage: String get() = this.message

    /**
     * Any other button code is ignored.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> sendOK()
            DialogInterface.BUTTON_NEGATIVE -> sendCancel()
        }
    }

    private fun sendOK() {
        // With no receiver key, nothing is sent.
        receiverKey?.let {
            parentFragmentManager.setFragmentResult(it, bundleOf("dialog:result" to "OK"))
            Log.i(TAG,"FragmentResult to $parentFragmentManager")
        }
    }

    private fun sendCancel() {
        receiverKey?.let {
            parentFragmentManager.setFragmentResult(it, bundleOf("dialog:result" to "CANCEL"))
        }
    }

    companion object {
        const val TAG = "QuestionDialog"

        /**
         * The keyboard flag is copied from the settings when the dialog is created, not when it is
         * shown.
         */
        fun create(appAssistant: AppAssistant, receiverKey: String, operation: String, question: String): QuestionDialog {
            val dialog = QuestionDialog()
            val args = Bundle().apply {
                putString("extra.receiver.key", receiverKey)
                putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn)
                putString("extra.idcardreader.operation", operation)
                putString("extra.idcardreader.message", question)
            }
            dialog.arguments = args
            return dialog
        }
    }

}
