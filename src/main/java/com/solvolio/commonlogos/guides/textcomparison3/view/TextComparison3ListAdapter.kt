/*
 * Holds the comparison items shown in a RecyclerView, binds each one to a ViewHolder, and grows
 * the list at either end. Binding the first or last position calls the presenter's atTop or
 * atBottom. Those calls can lead to further loads, which come back through updateList with a
 * LoadDirection.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.databinding.TextComparison3ItemViewBinding
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.presenter.LoadDirection
import com.solvolio.commonlogos.guides.textcomparison3.presenter.TextComparison3Presenter
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment

class TextComparison3ListAdapter(
    val presenter: TextComparison3Presenter,
    val readingPanel: IReadingPanelFragment
) :
    RecyclerView.Adapter<ViewHolder>() {

    private var items: List<TextComparison3Item> = emptyList()

    init {
        setHasStableIds(true)
    }

    /**
     * Ids come from the hash of the item's saved reference string, so an item keeps its id when
     * items are prepended and its position shifts.
     */
    override fun getItemId(position: Int): Long {
        val item = items[position]
        return item.reference.saveToString().hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            TextComparison3ItemViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return ViewHolder(binding, readingPanel)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])

        if (position == items.lastIndex) {
            // tell the presenter when the bottom of the list is reached
            presenter.atBottom()
        }
        // With a single item, both checks match, so one bind calls atBottom and then atTop.
        if (position == 0) {
            presenter.atTop()
        }
    }

    fun updateList(itemsToAdd: List<TextComparison3Item>, loadDirection: LoadDirection) {
        when (loadDirection) {
            LoadDirection.FIRST -> {
                items = itemsToAdd
                notifyDataSetChanged()
            }
            LoadDirection.UP -> {
                // Prepending shifts the old items down by the new count. For example, with 3 old
                // items and 2 new ones, positions 0–1 are inserted and the old items move to 2–4.
                items = itemsToAdd + items
                notifyItemRangeInserted(0, itemsToAdd.size)
            }
            LoadDirection.DOWN -> {
                val index = items.size
                items = items + itemsToAdd
                notifyItemRangeInserted(index, itemsToAdd.size)
            }
            else -> { }
        }
    }

    /**
     * Returns null instead of throwing for a position outside 0..lastIndex.
     */
    fun getItem(position: Int): TextComparison3Item? {
        return items.getOrNull(position)
    }
}
