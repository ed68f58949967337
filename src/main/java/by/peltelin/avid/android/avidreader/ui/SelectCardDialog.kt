/*
 * Shows a modal list of cards and reports the user's choice to the parent fragment manager as a
 * fragment result. create stores the receiver key, the keyboard setting, a title and the cards as
 * a parcelable list in the arguments. onCreate copies the list out, and onCreateDialog binds the
 * recycler view and submits the list to the adapter. A tapped row sends "OK" together with the
 * card under "CARD", and the cancel button dismisses the dialog and sends "CANCEL", both keyed by
 * "dialog:result".
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppAssistant
import by.peltelin.avid.android.avidreader.databinding.DialogSelectCardBinding
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.db.CardSelectAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SelectCardDialog : BaseDialog(), DialogInterface.OnClickListener, CardSelectAdapter.OnItemClickListener {

    private var _binding: DialogSelectCardBinding? = null
    /**
     * Only non-null after onCreateDialog binds the layout.
     */
    private val binding get() = _binding!!

    private var title: String? = null
    /**
     * Stays null only when there are no arguments; a missing list key becomes an empty list.
     */
    private var cards: List<Card>? = null

    /**
     * The adapter reports row taps back through select.
     */
    private val adapter = CardSelectAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("extra.idcardreader.title")
            // The typed getter exists only from API 33 on
            val inList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList("extra.idcardreader.idcard.list", Card::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList<Card>("extra.idcardreader.idcard.list")
            }
            // Copies into a read-only list, so a null parcel list gives an empty list, not null.
            val mutList = mutableListOf<Card>()
            inList?.forEach { card -> mutList.add(card) }
            cards = mutList.toList()
        }
    }

    private fun showCardsOnUI() {
        cards?.let {
            Log.i(TAG, "showCardsOnUI: list.size=${it.size}")
            adapter.submitList(it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = requireActivity()

        val dialogView = View.inflate(context, R.layout.dialog_select_card, null)
        _binding = DialogSelectCardBinding.bind(dialogView)
        binding.textMessage.text = dialogMessage
        // Inside with, the bare adapter is the RecyclerView's property, so the dialog's adapter
        // needs the qualified this.
        with(binding.cardShortRecyclerview) {
            adapter = this@SelectCardDialog.adapter
            layoutManager = LinearLayoutManager(activity)
        }
        // Runs before the builder, so the rows are already submitted when the dialog first
        // appears.
        showCardsOnUI()

        val dialog = MaterialAlertDialogBuilder(a, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(dialogTitle)
            .setNegativeButton(android.R.string.cancel, this)
            .setCancelable(false)
            .create()

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    /**
     * With no title argument, the default string resource is used.
     */
    private val dialogTitle: String get() =
        title ?: getString(R.string.select_card_title)

    private val dialogMessage: String get() =
        getString(R.string.select_card_message)

    /**
     * Only the negative button is handled, since it is the only button added.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                this.dismiss()
                sendCancel()
            }
        }
    }

    /**
     * Sends the card, which may be null, under "CARD" beside "OK". Nothing is sent without a
     * receiver key.
     */
    override fun select(view: View?, card: Card?) {
        receiverKey?.let {
            parentFragmentManager.setFragmentResult(it, bundleOf("dialog:result" to "OK", "CARD" to card))
            Log.i(TAG,"FragmentResult to $parentFragmentManager")
        }
    }

    private fun sendCancel() {
        receiverKey?.let {
            parentFragmentManager.setFragmentResult(it, bundleOf("dialog:result" to "CANCEL"))
        }
    }

    companion object {
        const val TAG = "SelectCardDialog"

        /**
         * The cards are copied into an ArrayList because the bundle setter needs one.
         */
        fun create(appAssistant: AppAssistant, receiverKey: String, task: String, cards: List<Card>): SelectCardDialog {
            val dialog = SelectCardDialog()
            val args = Bundle().apply {
                putString("extra.receiver.key", receiverKey)
                putBoolean("extra.keyboard", appAssistant.isSettingsOpenKeyboardOn)
                putString("extra.idcardreader.title", task)
                putParcelableArrayList("extra.idcardreader.idcard.list", ArrayList(cards))
            }
            dialog.arguments = args
            return dialog
        }
    }

}
