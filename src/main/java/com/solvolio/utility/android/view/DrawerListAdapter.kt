/*
 * Shows several section adapters as one flat list, in the order the sections were first added.
 * Each lookup walks the sections and subtracts each section's count from the position until the
 * position falls inside one. It then asks that section, using the reduced position. View types are
 * offset the same way, so types from different sections never clash.
 */
package com.solvolio.utility.android.view

import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.BaseAdapter
import java.util.LinkedHashMap

/**
 * dividerId names the divider view inside each row; 0 means rows have no divider.
 */
class DrawerListAdapter(private val dividerId: Int = 0) : BaseAdapter() {

    /**
     * Keeps insertion order; putting an existing key swaps its adapter without moving it.
     */
    private var sections: LinkedHashMap<Int, Adapter> = LinkedHashMap()

    /**
     * Adds (or replaces) the section with this id; new sections go after the existing ones.
     */
    fun addSection(sectionId: Int, adapter: Adapter) {
        sections[sectionId] = adapter
        notifyDataSetChanged()
    }

    override fun areAllItemsEnabled(): Boolean = false

    override fun isEnabled(position: Int): Boolean {
        var reducedPosition = position
        for (adapter in sections.values) {
            val size = adapter.count
            // Rows of sections that are not a BaseAdapter count as enabled, and positions past the
            // end are disabled.
            if (reducedPosition < size) return (adapter as? BaseAdapter)?.isEnabled(reducedPosition) ?: true
            reducedPosition -= size
        }
        return false
    }

    override fun getItem(position: Int): Any? {
        var reducedPosition = position
        for(key in sections.keys) {
            val adapter = sections[key] ?: continue
            val size = adapter.count
            // Example: with sections of 3 and 2 items, position 4 becomes 4-3=1 and returns item 1
            // of the second section; a position past the end gives null.
            if (reducedPosition < size) return adapter.getItem(
                reducedPosition
            )
            reducedPosition -= size
        }

        return null
    }

    override fun getCount(): Int {
        var total = 0
        for(section in sections.values) {
            total += section.count
        }
        return total
    }

    override fun getViewTypeCount(): Int {
        var total = 0
        for(section in sections.values) {
            total += section.viewTypeCount
        }
        // ListView rejects a view type count below 1, so an adapter with no sections still reports
        // one.
        return total.coerceAtLeast(1)
    }

    override fun getItemViewType(position: Int): Int {
        var reducedPosition = position
        var typeOffset = 0
        for(key in sections.keys) {
            val adapter = sections[key] ?: continue
            val size = adapter.count
            // Example: if the first section has 2 types, type 0 of the second section is reported
            // as 2.
            if (reducedPosition < size) return typeOffset + adapter.getItemViewType(reducedPosition)
            reducedPosition -= size
            typeOffset += adapter.viewTypeCount
        }

        return -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var reducedPosition = position
        for(key in sections.keys) {
            val adapter = sections[key] ?: continue
            val size = adapter.count
            if (reducedPosition < size) {
                // The list only passes a convertView of the same offset type, so any recycled view
                // comes from this same section.
                val view = adapter.getView(reducedPosition, convertView, parent)
                // The last item of each section shows the section divider; a recycled view may come
                // from a last item, so the others hide it. Without a divider id there is none.
                if (dividerId != 0) {
                    val separation = view.findViewById<View>(dividerId)
                    separation?.visibility = if (reducedPosition == size - 1) View.VISIBLE else View.GONE
                }
                return view
            }
            reducedPosition -= size
        }

        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {

    }

}
