/*
 * Lists the recent reading positions of one worksheet section and reopens a chosen one in the
 * reader. The list is rebuilt on each resume from the latest history items, keeping only those
 * whose section id equals the fragment's argument; taps index into that same filtered list.
 * Outside MainActivity a tap does nothing.
 */
package com.solvolio.commonlogos.versepicker.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem

/**
 * The recent tab: the places last read in the worksheet section, newest first; a tap goes back there.
 */
class SavedPositionsReferenceFragment : Fragment() {
    private lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_saved_positions, container, false)
        listView = root.findViewById(R.id.saved_positions_list)
        // With no matching items, the list shows the empty view in its place.
        listView.emptyView = root.findViewById(R.id.saved_positions_list_empty)
        return root
    }

    override fun onResume() {
        super.onResume()
        // A null section id matches only history items whose section id is also null.
        val sectionId = requireArguments().getString(ARG_SECTION_ID)
        val items = LogosServices.getHistoryManager(requireContext()).panelBackHistoryManager
            .getLastHistoryItems(MAX_ITEMS)
            .filter { it.worksheetSectionId == sectionId }
        listView.adapter = ArrayAdapter(requireContext(), R.layout.saved_positions_list_item, R.id.saved_position_title,
            items.map { it.historyTitle })
        // The click position indexes the list captured with this adapter, so titles and targets
        // stay aligned until the next resume rebuilds both.
        listView.setOnItemClickListener { _, _, position, _ -> navigateTo(items[position]) }
    }

    private fun navigateTo(item: ReadingPanelHistoryItem) {
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.showRead(item.readingFeatureArguments)
        }
    }

    companion object {
        private const val ARG_SECTION_ID = "SectionId"
        private const val MAX_ITEMS = 50

        fun newInstance(sectionId: String?): SavedPositionsReferenceFragment {
            val fragment = SavedPositionsReferenceFragment()
            fragment.arguments = Bundle().apply { putString(ARG_SECTION_ID, sectionId) }
            return fragment
        }
    }
}
