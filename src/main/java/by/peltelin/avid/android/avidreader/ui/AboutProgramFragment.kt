/*
 * Shows an about screen as a single RecyclerView list: a header with the app version, a header for
 * the libraries section, then one entry per key/value pair returned by AssetUtils.calcLibHashes.
 * onCreateView inflates the view binding, and onViewCreated builds and attaches the list, so the
 * binding already exists by then. While resumed, the fragment registers itself with the host
 * activity through HostActor and clears that registration in onStop. The adapter draws headers and
 * entries from the same item layout by switching which views are visible.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.BaseCtxUtils
import by.peltelin.avid.android.avidreader.databinding.FragmentAboutProgramBinding
import by.peltelin.avid.android.avidreader.databinding.RecyclerviewItemLibrariesBinding
import by.peltelin.avid.android.avidreader.intf.HostActor
import by.peltelin.avid.android.avidreader.util.AssetUtils

import java.util.LinkedList

class AboutProgramFragment : Fragment() {

    private lateinit var binding: FragmentAboutProgramBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView...")

        binding = FragmentAboutProgramBinding.inflate(inflater, container, false)

        Log.i(TAG, "onCreateView done")

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume...")

        // The host activity must implement HostActor, otherwise this cast throws.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated...")
        // The list order is fixed: the version header, then the libraries title header, then the
        // library entries in the iteration order of the returned map.
        val items = LinkedList<LibraryListItemData>().apply {
            val currentVersion: String = BaseCtxUtils(requireContext()).readAppVersion()
            add(
                LibraryListItemData(
                    LibraryListItemData.Type.HEADER,
                    "${this@AboutProgramFragment.getString(R.string.about_program_current_version)} $currentVersion"
                )
            )
            // Each map key becomes an entry title, and its value becomes the subtitle that the
            // adapter splits over two lines.
            val listOfLibraries: List<LibraryListItemData> = AssetUtils.calcLibHashes(requireContext())
                .map { item ->
                    LibraryListItemData(
                        LibraryListItemData.Type.ITEM,
                        title = item.key,
                        subTitle = item.value
                    )
                }

            add(LibraryListItemData(LibraryListItemData.Type.HEADER, this@AboutProgramFragment.getString(R.string.about_program_libraries_list_title)))
            addAll(listOfLibraries)
        }
        binding.librariesRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.librariesRecyclerView.adapter = LibrariesRecyclerViewAdapter(items)
        Log.i(TAG, "onViewCreated done.")
    }

    class LibrariesRecyclerViewAdapter(
        private var libraries: List<LibraryListItemData>
    ) :
        RecyclerView.Adapter<LibrariesRecyclerViewAdapter.LibrariesViewHolder>() {

        class LibrariesViewHolder(val binding: RecyclerviewItemLibrariesBinding) :
            RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibrariesViewHolder {
            val binding = RecyclerviewItemLibrariesBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return LibrariesViewHolder(binding)
        }

        /**
         * Views are recycled across both item types, so each branch sets every view's visibility
         * explicitly. Skipping one would leave header text showing inside an entry, or entry text
         * inside a header.
         */
        override fun onBindViewHolder(holder: LibrariesViewHolder, position: Int) {
            val library: LibraryListItemData = libraries[position]
            if (library.type == LibraryListItemData.Type.ITEM) {
                holder.binding.textViewSubTitle.visibility = View.VISIBLE
                holder.binding.textViewTitle.visibility = View.VISIBLE
                holder.binding.viewItemSpacer.visibility = View.VISIBLE
                holder.binding.textViewHeader.visibility = View.GONE
                // Expects a subtitle of at least 64 characters. Characters 0–31 form the first
                // line and 32–63 the second, and anything after index 63 is not shown.
                val firstLine = library.subTitle?.substring(0..31)
                val secondLine = library.subTitle?.substring(32..63)
                holder.binding.textViewSubTitle.text = "$firstLine\n$secondLine"
                holder.binding.textViewTitle.text = "${library.title}:"
            } else {
                holder.binding.textViewSubTitle.visibility = View.GONE
                holder.binding.textViewTitle.visibility = View.GONE
                holder.binding.viewItemSpacer.visibility = View.GONE
                holder.binding.textViewHeader.visibility = View.VISIBLE
                holder.binding.textViewHeader.text = library.title
            }
        }

        override fun getItemCount() = libraries.size
    }

    /**
     * title holds the header text for HEADER items and the library name for ITEM items, while
     * subTitle is read only for ITEM items.
     */
    data class LibraryListItemData(
        val type: Type,
        val title: String,
        val subTitle: String? = null
    ) {
        enum class Type {
            HEADER, ITEM
        }
    }

    private companion object {
        const val TAG = "AboutProgramFragment"
    }

}
