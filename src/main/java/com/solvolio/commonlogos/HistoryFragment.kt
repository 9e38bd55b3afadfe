/*
 * Lists reading-history entries and reopens one on tap. onCreateView reads the resource filter and
 * wires up the list. onResume reloads and filters the entries from HistoryManager. The inner
 * adapter draws from the same historyItems list that the click handler indexes, so both agree on
 * positions. Back, from the toolbar or the device button, leaves through ScreenNavigator.
 */
package com.solvolio.commonlogos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * The reading history, newest first (only the places read in one resource when a resource id is given): a tap opens
 * the place again.
 */
class HistoryFragment : WorkspaceAnimationFragment() {

    /**
     * Empty means no filter, so every entry is listed.
     */
    private var resourceId: String = ""
    /**
     * Replaced whole in onResume; the adapter and the click listener both read it by position.
     */
    private var historyItems: List<ReadingPanelHistoryItem> = emptyList()
    private lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        resourceId = arguments?.getString(ARG_RESOURCE_ID) ?: ""
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.history_toolbar)
        toolbar.setTitle(R.string.feature_title_history)
        toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }

        listView = view.findViewById(R.id.history_list)
        // Shown in place of the list whenever the adapter's count is zero, e.g. when a filter
        // matches nothing.
        listView.emptyView = view.findViewById(R.id.history_list_empty)
        listView.adapter = HistoryAdapter()
        listView.setOnItemClickListener { _, _, position, _ -> onHistoryItemClicked(historyItems[position]) }

        lifecycle.addObserver(BackButtonLifecycleObserver(activity) {
            ScreenNavigator.get(context)?.goBack()
        })
        return view
    }

    override fun onResume() {
        super.onResume()
        val items = LogosServices.getHistoryManager(requireContext()).historyItems
        // Reloaded on every resume, so entries added while another screen was open appear. With a
        // filter, entries that are not ResourcePanelHistoryItem are dropped too, since their cast
        // gives null, which never equals a non-empty id. The order of the entries is kept.
        historyItems = if (resourceId.isEmpty()) items else items.filter { (it as? ResourcePanelHistoryItem)?.resourceId == resourceId }
        (listView.adapter as HistoryAdapter).notifyDataSetChanged()
    }

    private fun onHistoryItemClicked(item: ReadingPanelHistoryItem) {
        // Entries that cannot navigate are ignored, and this screen stays open.
        if (!item.canNavigate())
            return
        // This screen leaves first; then the workspace opens the place saved in the entry.
        ScreenNavigator.get(context)?.goBack()
        CommonLogosServices.getWorkspaceManager().route(item.readingFeatureArguments)
    }

    private inner class HistoryAdapter : BaseAdapter() {
        override fun getCount(): Int = historyItems.size

        override fun getItem(position: Int): Any = historyItems[position]

        /**
         * Positions serve as ids, so an id names a different entry once the list reloads.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses the recycled row when the list offers one.
            val view = convertView ?: LayoutInflater.from(parent?.context).inflate(R.layout.history_list_item, parent, false)
            val item = historyItems[position]
            view.findViewById<ImageView>(R.id.history_item_icon).setImageDrawable(item.getIcon(view.context))
            view.findViewById<TextView>(R.id.history_item_title).text =
                item.historyTitle?.takeIf { it.isNotEmpty() } ?: getString(R.string.history_item_no_title)
            return view
        }
    }

    companion object {
        private const val ARG_RESOURCE_ID = "HistoryResourceId"

        @JvmStatic
        fun newInstance(resourceId: String): HistoryFragment {
            return HistoryFragment().apply {
                arguments = Bundle().apply { putString(ARG_RESOURCE_ID, resourceId) }
            }
        }
    }
}
