/*
 * Shows group readings in a RecyclerView and asks the caller for more rows when a flagged item is
 * bound. setItems replaces the list or appends to it, then redraws every row. onBindViewHolder
 * checks each item's requestMoreRows flag before binding the holder, so loading starts as soon as
 * that row appears. All holders share one ImageLoader, built on a Volley queue that is created
 * once per process.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.solvolio.commonlogos.databinding.ReadingPlanGroupReadingsItemBinding
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.BitmapLruCache

internal class GroupReadingsRecyclerViewAdapter(
    val requestMoreRows: ((Int) -> Unit)
) :
    RecyclerView.Adapter<GroupReadingsViewHolder>() {

    init {
        // Stable ids let RecyclerView keep each view matched to its item across
        // notifyDataSetChanged; the ids come from getItemId.
        setHasStableIds(true)
    }

    private var items: List<GroupReadingInfo> = emptyList()

    /**
     * The bitmap cache belongs to this adapter; the queue is one per process, shared by all
     * adapters. Both are shared by every view holder this adapter creates.
     */
    private val requestQueue: RequestQueue = sharedRequestQueue
    private val imageLoader = ImageLoader(requestQueue, BitmapLruCache())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupReadingsViewHolder =
        ReadingPlanGroupReadingsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).let { GroupReadingsViewHolder(it, imageLoader) }

    override fun getItemCount() = items.size

    /**
     * The same documentId always gives the same id, so a row keeps its identity when the list is
     * reloaded.
     */
    override fun getItemId(position: Int) = items[position].documentId.hashCode().toLong()

    override fun onBindViewHolder(holder: GroupReadingsViewHolder, position: Int) {
        items[position].let { item ->
            if (item.requestMoreRows) {
                // The flag is cleared before the callback runs, so binding this item again, for
                // example after scrolling back, does not request the same page twice.
                item.requestMoreRows = false
                requestMoreRows(item.nextRowOffset)
            }
            holder.bind(item)
        }
    }

    fun setItems(items: List<GroupReadingInfo>, appendToExistingReadings: Boolean) {
        if (appendToExistingReadings) {
            // Appending keeps the current order and adds the new page after it, so 20 existing
            // items plus 10 new ones make 30.
            this.items = this.items + items
        } else {
            this.items = items
        }
        notifyDataSetChanged()
    }

    private companion object {
        /**
         * The queue is built on first access and reused by every later adapter.
         */
        val sharedRequestQueue: RequestQueue by lazy {
            Volley.newRequestQueue(ApplicationUtility.getApplicationContext())
        }
    }
}
