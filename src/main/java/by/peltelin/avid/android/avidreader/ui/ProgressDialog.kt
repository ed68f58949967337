/*
 * Shows a non-cancelable progress dialog whose title, message, image visibility and Cancel button
 * come from a ProgressViewer.ProgressParameters that create packs into arguments. show is
 * overridden to commit the add transaction with state loss allowed, so it can be called after the
 * host has saved its state, and any IllegalStateException is only logged. Pressing Cancel, when
 * that button is present, dismisses the dialog and posts a "CANCEL" result under the receiver key.
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.databinding.DialogProgressBinding
import by.peltelin.avid.android.avidreader.intf.ProgressViewer
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ProgressDialog : BaseDialog(), DialogInterface.OnClickListener {

    companion object {
        const val TAG_LOADING = "ProgressDialogLoading"

        const val TAG_AUTH = "ProgressDialogAUTH"
        const val TAG_SIGN = "ProgressDialogSIGN"
        const val TAG = "ProgressDialog"
        /**
         * Stores every parameter as an argument so the dialog can be rebuilt after recreation.
         * Title and message are read in onCreate, while the two flags are read directly in
         * onCreateDialog.
         */
        fun create(
            appAssistant: AppAssistant,
            receiverKey: String,
            param: ProgressViewer.ProgressParameters
        ): ProgressDialog {
            val dialog = ProgressDialog()
            val args = Bundle().run {
                putString("extra.receiver.key", receiverKey)

                putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn())

                putCharSequence("extra.idcardreader.title", param.title)

                putCharSequence("extra.idcardreader.message", param.message)

                putBoolean("extra.idcardreader.showCancel", param.showCancel)

                putBoolean("extra.idcardreader.showImage", param.showImage)

                this
            }
            dialog.arguments = args
            return dialog
        }

    }

    private var message: CharSequence? = null
    private var title: CharSequence? = null
    private var _binding: DialogProgressBinding? = null
    private val binding get() = _binding!!

    /**
     * Uses commitAllowingStateLoss instead of the default commit, so showing the dialog after
     * onSaveInstanceState does not throw. If the transaction still fails with
     * IllegalStateException, the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (allowed: IllegalStateException) {
            Log.d(
                TAG,
                "show  error", allowed
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title or message leaves the field null, which setText then displays as empty
        // text.
        arguments?.let { arguments ->

            arguments.getCharSequence("extra.idcardreader.title")?.let {
                title = it
            }
            arguments.getCharSequence("extra.idcardreader.message")?.let {
                message = it
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(
            TAG,
            "onCreateDialog: receiverKey=${
                receiverKey
            }, title=${title}, message=$message"
        )
        val activity = requireActivity()

        val viewLayout = View.inflate(context, R.layout.dialog_progress, null)
        _binding = DialogProgressBinding.bind(viewLayout)

        // SPANNABLE keeps the styling spans of the passed CharSequence and lets them be changed
        // after display.
        binding.textMessage.setText(message, TextView.BufferType.SPANNABLE)
        binding.title.setText(title, TextView.BufferType.SPANNABLE)
        // requireArguments throws IllegalStateException if the dialog was not built through
        // create.
        binding.img.isVisible = requireArguments().getBoolean("extra.idcardreader.showImage")

        val builder = MaterialAlertDialogBuilder(activity, R.style.full_screen_dialog)
            .setView(binding.root)
            .setCancelable(false)

        // Without showCancel the dialog has no buttons at all and, being non-cancelable, closes
        // only when other code dismisses it.
        if (requireArguments().getBoolean("extra.idcardreader.showCancel")) {
            builder.setNegativeButton(android.R.string.cancel, this)
        }

        val dialog = builder.create()

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                // dismissAllowingStateLoss avoids an exception if Cancel is pressed after state
                // was saved. The result is posted afterwards, and nothing is posted when
                // receiverKey is null.
                dismissAllowingStateLoss()
                sendCancel()
            }
        }
    }

    private fun sendCancel() {
        receiverKey?.let { key ->
            parentFragmentManager.setFragmentResult(
                key, bundleOf(
                    "dialog:result" to "CANCEL"
                )
            )
        }
    }

}
