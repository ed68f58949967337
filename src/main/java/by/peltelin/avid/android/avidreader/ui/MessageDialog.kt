/*
 * Shows a full-screen message dialog built from fragment arguments and reports an OK result back
 * through the parent fragment manager. The companion create packs the receiver key, keyboard flag,
 * operation, message, title, button text and error flag into arguments. onCreate reads the
 * operation and message, and onCreateDialog inflates the layout and picks the title text and icon
 * from the error flag. The positive button goes through onClick to sendOK. Arguments must be set
 * before onCreate, because onCreateDialog reads the lateinit fields assigned there.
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
import by.peltelin.avid.android.avidreader.databinding.DialogMessageBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MessageDialog : BaseDialog(), DialogInterface.OnClickListener
{
    private lateinit var operation: String
    private lateinit var message: String
    private var _binding: DialogMessageBinding? = null
    // Throws if read before onCreateDialog assigns _binding.
    private val binding: DialogMessageBinding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to empty strings, so both lateinit fields are assigned whenever
        // arguments exist, as they do when built through create.
        arguments?.run {
            operation = getString("extra.idcardreader.operation") ?: ""
            message = getString("extra.idcardreader.message") ?: ""
        }

        Log.i(TAG, "onCreate: receiverKey=$receiverKey, message=$message")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(TAG, "onCreateDialog: receiverKey=$receiverKey, operation=$operation")

        val a = requireActivity()

        val view = View.inflate(context, R.layout.dialog_message, null)
        _binding = DialogMessageBinding.bind(view)

        binding.apply {
            textMessage.text = getDialogMessage()
            // A missing error key reads as false, which selects the success title and the idc_ok
            // image.
            val error = requireArguments().getBoolean("extra.idcardreader.error")
            title.text = if (error) "Ошибка" else "Операция прошла успешно"
            image.setImageResource(if (error) R.drawable.idc_error else R.drawable.idc_ok)
        }

        val dialog = MaterialAlertDialogBuilder(a, R.style.full_screen_dialog)
            .setView(binding.root)
            .setPositiveButton(requireArguments().getString("extra.idcardreader.positive.text", null) ?: getString(android.R.string.ok), this)
            .setCancelable(false)
            .create()

        // Together with setCancelable(false), this leaves the positive button as the only way to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    private fun getDialogTitle(): String {
        return if (operation.isEmpty())
            getString(R.string.pin_dlg_title)
        else getString(R.string.pin_dlg_title_f, operation)
    }

    private fun getDialogMessage(): String {
        return message
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the positive button is handled, and any other button code is ignored.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                sendOK()
            }
        }
    }

    private fun sendOK() {
        // With a null receiverKey nothing is posted. Otherwise the listener registered under that
        // key on the parent fragment manager receives "dialog:result" mapped to "OK".
        receiverKey?.let { key ->
                parentFragmentManager.setFragmentResult(key, bundleOf("dialog:result" to "OK"))
            Log.i(TAG, "FragmentResult to $parentFragmentManager")
        }
    }

    companion object {
        const val TAG = "MessageDialog"

        /**
         * The title argument is stored in the bundle, while onCreateDialog builds the title text
         * from the error flag.
         */
        fun create(appAssistant: AppAssistant, receiverKey: String, operation: String, message: String,
                   title: String? = null,
                   positiveText: String? = null,
                   error: Boolean = false): MessageDialog {
            return MessageDialog().apply {
                arguments = Bundle().apply {
                    putString("extra.receiver.key", receiverKey)
                    putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn)
                    putString("extra.idcardreader.operation", operation)
                    putString("extra.idcardreader.message", message)
                    putString("extra.idcardreader.title", title)
                    putString("extra.idcardreader.positive.text", positiveText)
                    putBoolean("extra.idcardreader.error", error)
                }
            }
        }
    }
}
