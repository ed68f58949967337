/*
 * Lists the cards held in the app database and shows a title when the list is empty. A
 * `CardViewModel`, built from the database repository, feeds its `allCards` LiveData into a
 * `CardListAdapter`. The fragment is the adapter's click listener and passes every click straight
 * on to the host activity. The host must be a `BaseActivity`, an `OnCardClickListener` and a
 * `HostActor`, since each role is cast on use. Between `onResume` and `onStop` the fragment
 * registers itself with the host as the current fragment.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AppMessageViewer
import by.peltelin.avid.android.avidreader.databinding.FragmentCardlistBinding
import by.peltelin.avid.android.avidreader.db.AppDatabase
import by.peltelin.avid.android.avidreader.db.Card
import by.peltelin.avid.android.avidreader.db.CardListAdapter
import by.peltelin.avid.android.avidreader.db.CardViewModel
import by.peltelin.avid.android.avidreader.db.CardViewModelFactory
import by.peltelin.avid.android.avidreader.intf.HostActor
import by.peltelin.avid.android.avidreader.intf.OnCardClickListener

class CardListFragment : Fragment(), OnCardClickListener {
    private var _binding: FragmentCardlistBinding? = null
    private var appUtils: AppMessageViewer? = null
    /**
     * Assigned in `onCreateView`. A card click arriving before then would throw.
     */
    private lateinit var cardListener: OnCardClickListener

    private val binding get() = _binding!!

    companion object {
        private const val TAG = "CardListFragment"
    }

    /**
     * The factory lambda runs only on first access of `cardViewModel`, which is in
     * `onViewCreated`. It uses the application context.
     */
    private val cardViewModel: CardViewModel by viewModels {
        val db = AppDatabase.getDatabase(requireActivity().applicationContext)
        CardViewModelFactory(db.repository())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView...")
        // Each cast throws `ClassCastException` if the host activity lacks the expected type.
        appUtils = AppMessageViewer(requireActivity() as BaseActivity)
        cardListener = (requireActivity() as OnCardClickListener)

        _binding = FragmentCardlistBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated...")

        val recyclerView = binding.recyclerview
        // Passing this fragment as listener routes item clicks to the forwarding overrides at the
        // end of the class.
        val adapter = CardListAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        val activity = requireActivity()
        // Display available Cards
        cardViewModel.allCards.observe(viewLifecycleOwner) { cards ->
            val cnt = (cards?.size ?: 0)
            Log.d(TAG, "onViewCreated:allCards.observe: $cnt")
            if (isAdded) {
                updateEmptyTitle(activity, cnt)
            }
            // Update the cached copy of the Cards in the adapter.
            cards?.let { adapter.submitList(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i(TAG, "onDestroyView...")
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        Log.i(TAG, "onStart...")
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume...")
        // Paired with the clearing in `onStop`, so the host refers to this fragment only while it
        // is started and resumed.
        if (isAdded) {
            (requireActivity() as HostActor).setCurrentFragment(this)
        }
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop...")
        if (isAdded) {
            (requireActivity() as HostActor).setCurrentFragment(null)
        }
    }

    private fun returnBack() {
        findNavController().navigate(R.id.action_Fragment_to_FirstFragment)
    }

    @LayoutRes
    private fun getFragmentId(): Int {
        val idFragment = R.layout.fragment_cardlist
        Log.i(TAG, "getFragmentId: $idFragment")
        return idFragment
    }

    private fun updateEmptyTitle(activity: FragmentActivity, cardsCount: Int) {
        // `runOnUiThread` runs at once on the UI thread, otherwise it posts. The binding is read
        // when the block runs.
        activity.runOnUiThread {
            binding.emptytitle.visibility = if (cardsCount == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * This and the next three callbacks forward the view and card unchanged to the activity
     * listener.
     */
    override fun scanQrCodeWith(view: View, card: Card) {
        cardListener.scanQrCodeWith(view, card)
    }

    override fun showCardInfoDialog(view: View, card: Card) {
        cardListener.showCardInfoDialog(view, card)
    }

    override fun showManageMenu(view: View, card: Card) {
        cardListener.showManageMenu(view, card)
    }

    override fun activate(view: View, card: Card) {
        cardListener.activate(view, card)
    }
}
