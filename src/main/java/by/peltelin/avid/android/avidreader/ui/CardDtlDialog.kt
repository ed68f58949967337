/*
 * Shows the details of one stored card in a Material alert dialog. `create` packs the card and a
 * screen rectangle into the fragment arguments, and `onCreate` reads them back with an
 * API-level-dependent call. `onCreateDialog` inflates the layout, sizes it from the rectangle,
 * fills the text fields from the card and builds a dialog with a single OK button that ignores
 * touches outside it. The view binding exists from `onCreateDialog` until `onDestroyView` clears
 * it.
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.databinding.DialogCardDetailsBinding
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.util.CountryUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.roundToInt

class CardDtlDialog : BaseDialog() {
    /**
     * Set in `onCreateDialog` and cleared in `onDestroyView`. The `binding` getter throws if it is
     * read outside that span.
     */
    private var _binding: DialogCardDetailsBinding? = null
    private var card: Card? = null
    private var displayRect: Rect? = null

    private val binding get() = _binding!!

    companion object {
        const val TAG = "CardDtlDialog"
        fun create(
            card: Card,
            displayRectangle: Rect,
        ): CardDtlDialog {
            val args = Bundle()
            // These keys must match the ones read back in `onCreate`, or the card and rectangle
            // stay null.
            args.putParcelable("extra.idcardreader.idcard", card)
            args.putParcelable("extra.idcardreader.rectangle", displayRectangle)
            val fragment = CardDtlDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.also { args ->
            // The typed getParcelable is only available from API 33
            card = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable("extra.idcardreader.idcard", Card::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("extra.idcardreader.idcard") as? Card
            }
            displayRect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable("extra.idcardreader.rectangle", Rect::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("extra.idcardreader.rectangle") as? Rect
            }
        }
    }

    /**
     * Scales a pixel size by a fraction and rounds to the nearest int. For example, a width of
     * 1080 at 0.90 gives 972.
     */
    private fun calcPartSize(size: Int, fraction: Float): Int {
        return (size * fraction).roundToInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = requireActivity()
        _binding = DialogCardDetailsBinding.inflate(layoutInflater)
        // Without a rectangle, the layout keeps its own minimum size.
        displayRect?.let {
            binding.root.minimumWidth = calcPartSize(it.width(), .90f)
            binding.root.minimumHeight = calcPartSize(it.height(), .70f)
        }
        // Must run after the binding is inflated, since `fillDialogBindings` writes through
        // `binding`.
        card?.let {
            fillDialogBindings(it)
        }
        val dialog = MaterialAlertDialogBuilder(a, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(R.string.dialog_detail_title)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    private fun fillDialogBindings(c: Card) {
        val appCtx = AvApp.instance
        binding.fioRu.text = c.nameRu
        binding.fioBe.text = c.nameBe
        binding.fioEn.text = c.nameLa
        binding.lich.text = c.lich
        binding.dateOfBirth.text = c.dateOfBirthLongStr
        binding.sex.text = c.getSexLocalized(appCtx)
        // When the card has no document, the document fields keep whatever the layout defines.
        c.document?.let {
            binding.documType.text = it.getTypeStrLocalized(appCtx)
            binding.documIssState.text = it.issuingState
            binding.documSerialNum.text = it.serialNumber
            binding.documDateOfIss.text = it.dateOfIssuanceStr
            binding.documDateOfExp.text = it.dateOfExpiryStr
            binding.documIssBoard.text = it.issuanceBoard
            // The citizenship line is formatted from the stored code together with the country
            // name that `CountryUtils` looks up for that code.
            binding.documCitizenship.text = appCtx.getString(
                R.string.dlg_card_docum_citizenship_f,
                it.citizenship,
                CountryUtils.getCountryNameBy3Code(requireContext(), it.citizenship)
            )
            binding.documPlaceOfBirth.text = it.getPlaceOfBirthStr(appCtx)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
