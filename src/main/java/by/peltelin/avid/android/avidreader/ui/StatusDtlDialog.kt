/*
 * Shows a full-screen, read-only dialog that describes an app status and, when one is supplied,
 * the card it refers to. Callers build it through the companion factory, which packs the status,
 * card and hint into the fragment arguments. onCreate reads them back into fields, and
 * onCreateDialog then inflates the view binding and fills it from those fields before it builds
 * the alert. The binding exists only from onCreateDialog until onDestroyView, so every view access
 * must fall inside that window.
 */
package by.peltelin.avid.android.avidreader.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.app.AvAppStatus.Status
import by.peltelin.avid.android.avidreader.app.AvAppStatus.StatusExt
import by.peltelin.avid.android.avidreader.databinding.DialogStatusDetailsBinding
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.util.HintUtils.Hint
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class StatusDtlDialog : BaseDialog() {
    /**
     * Each of these is set in onCreate and stays null when its key was never written or held a
     * different type, because the older-platform branch uses a safe cast.
     */
    private var card: Card? = null
    private var status: StatusExt? = null
    private var hint: Hint? = null

    /**
     * Throws if read while _binding is null, that is before onCreateDialog or after onDestroyView.
     */
    private val binding get() = _binding!!
    private var _binding: DialogStatusDetailsBinding? = null

    companion object {
        const val TAG = "StatusDtlDialog"

        fun create(view: View, status: StatusExt, card: Card?, hint: Hint?): StatusDtlDialog {
            val fragment = StatusDtlDialog()

            val args = Bundle()
            // Card and hint are stored only when non-null, so a missing key later reads back as
            // null; the status key is always written.
            if (card != null) {
                args.putParcelable("extra.idcardreader.idcard", card)
            }
            if (null != hint)
                args.putParcelable("extra.idcardreader.hint", hint)
            args.putParcelable("extra.idcardreader.status_ext", status)

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments all three fields stay null, and fillDialogBindings then only hides the
        // card block.
        arguments?.let {
            // The typed getParcelable overload is only available from API 33
            status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("extra.idcardreader.status_ext", StatusExt::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<android.os.Parcelable>("extra.idcardreader.status_ext") as? StatusExt
            }
            card = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("extra.idcardreader.idcard", Card::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<android.os.Parcelable>("extra.idcardreader.idcard") as? Card
            }
            hint = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("extra.idcardreader.hint", Hint::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<android.os.Parcelable>("extra.idcardreader.hint") as? Hint
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        // Inflated without a parent because the dialog has no container yet; this must happen
        // before fillDialogBindings, which dereferences binding.
        _binding = DialogStatusDetailsBinding.inflate(LayoutInflater.from(activity))

        fillDialogBindings(status, card)

        val dialog = MaterialAlertDialogBuilder(activity, R.style.full_screen_dialog)
            .setView(binding.root)
            .setTitle(R.string.dialog_status_title)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }


    private fun getShortInfo(app: AvApp, s: StatusExt): String {
        // An exhaustive when with no else branch, so a new Status value must be handled here and
        // in getDescription; both authorized variants share one short text.
        return when (s.status) {
            Status.NO_CARD_LOADED -> app.getString(R.string.dlg_status_no_card_loaded_short)
            Status.NO_CARD_ACTIVE -> app.getString(R.string.dlg_status_no_card_active_short)
            Status.IDLE -> app.getString(R.string.dlg_status_idle_short)
            Status.AUTHORIZED,
            Status.AUTHORIZED_WITH_CONTROL ->
                generateAuthorizationShort(
                    app,
                    s
                )
        }
    }

    private fun generateAuthorizationShort(app: AvApp, s: StatusExt): String {
        return app.getString(R.string.dlg_status_authorized_short)
    }


    private fun getDescription(app: AvApp, s: StatusExt): String {
        return when (s.status) {
            Status.NO_CARD_LOADED -> app.getString(R.string.dlg_status_no_card_loaded_descr)
            Status.NO_CARD_ACTIVE -> app.getString(R.string.dlg_status_no_card_active_descr)
            Status.IDLE -> app.getString(R.string.dlg_status_idle_descr)
            // Unlike the short text, the two authorized variants get separate descriptions.
            Status.AUTHORIZED -> generateAuthorizationInfo(app, s)
            Status.AUTHORIZED_WITH_CONTROL -> generateAuthorizationCtrlInfo(app, s)
        }
    }

    private fun generateAuthorizationInfo(app: AvApp, s: StatusExt): String {
        return app.getString(R.string.dlg_status_authorized_descr)
    }

    private fun generateAuthorizationCtrlInfo(app: AvApp, s: StatusExt): String {
        return app.getString(R.string.dlg_status_authorized_ctrl_descr)
    }

    private fun fillDialogBindings(status: StatusExt?, card: Card?) {
        // Strings come from the application singleton rather than the fragment's context.
        val app = AvApp.getInstance()
        status?.let {
            binding.statusShort.text = getShortInfo(app, it)
            binding.statusDescription.text = getDescription(app, it)
            // Details are shown only for an authorized card; otherwise the view is set to GONE so
            // it takes no space instead of showing as blank.
            if (it.isCardAuthorized)
                binding.statusEntity.text = it.details
            else binding.statusEntity.visibility = View.GONE
        }
        card?.let {
            binding.fio.text = it.getNameLocalized(app)
            binding.lich.text = (it.lich)
        }
        // For example, create called with card = null writes no card key, so card reads back as
        // null and the whole card block is hidden.
        if (null == card) binding.IdCardLayout.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference releases the inflated views, and any later use of binding throws.
        _binding = null
    }
}
