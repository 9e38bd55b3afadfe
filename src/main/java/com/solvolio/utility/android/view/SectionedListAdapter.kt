package com.solvolio.utility.android.view

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.BaseAdapter
import android.widget.ListAdapter
import android.widget.TextView

/**
 * Shows several adapters one after another in a list, each under a header row. Sections are
 * shown in the order of their ids. The header layout's root is a TextView that shows the
 * section's title; header rows can't be clicked, and their item is the title.
 */
class SectionedListAdapter(private val context: Context?, private val headerLayoutId: Int) : BaseAdapter() {

    private class Section(val id: Int, val header: String, val adapter: Adapter)

    private val sections = mutableListOf<Section>()

    private val sectionObserver = object : DataSetObserver() {
        override fun onChanged() {
            notifyDataSetChanged()
        }

        override fun onInvalidated() {
            notifyDataSetInvalidated()
        }
    }

    /**
     * Adds a section, or replaces the section with the same id.
     */
    fun addSection(id: Int, header: String, adapter: Adapter) {
        sections.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let {
            sections.removeAt(it).adapter.unregisterDataSetObserver(sectionObserver)
        }
        sections.add(Section(id, header, adapter))
        sections.sortBy { it.id }
        adapter.registerDataSetObserver(sectionObserver)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = sections.sumOf { it.adapter.count + 1 }

    override fun getItem(position: Int): Any? {
        val (section, offset) = locate(position) ?: return null
        return if (offset < 0) section.header else section.adapter.getItem(offset)
    }

    override fun getItemId(position: Int): Long {
        val (section, offset) = locate(position) ?: return -1
        return if (offset < 0) -1 else section.adapter.getItemId(offset)
    }

    /**
     * Type 0 is the header; each section's own types follow those of the sections before it.
     */
    override fun getViewTypeCount(): Int = 1 + sections.sumOf { it.adapter.viewTypeCount }

    override fun getItemViewType(position: Int): Int {
        var typeOffset = 1
        var remaining = position
        for (section in sections) {
            if (remaining == 0) {
                return HEADER_VIEW_TYPE
            }
            remaining--
            if (remaining < section.adapter.count) {
                val type = section.adapter.getItemViewType(remaining)
                return if (type < 0) type else typeOffset + type
            }
            remaining -= section.adapter.count
            typeOffset += section.adapter.viewTypeCount
        }
        return IGNORE_ITEM_VIEW_TYPE
    }

    override fun areAllItemsEnabled(): Boolean = false

    override fun isEnabled(position: Int): Boolean {
        val (section, offset) = locate(position) ?: return false
        return offset >= 0 && section.adapter.let { it !is ListAdapter || it.isEnabled(offset) }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val (section, offset) = locate(position) ?: throw IndexOutOfBoundsException("position $position")
        if (offset >= 0) {
            return section.adapter.getView(offset, convertView, parent)
        }
        val header = convertView as? TextView
            ?: LayoutInflater.from(context ?: parent.context).inflate(headerLayoutId, parent, false) as TextView
        header.text = section.header
        return header
    }

    /**
     * Finds the section of a flat position, with the offset inside it, or -1 for its header.
     */
    private fun locate(position: Int): Pair<Section, Int>? {
        var remaining = position
        for (section in sections) {
            val size = section.adapter.count + 1
            if (remaining < size) {
                return Pair(section, remaining - 1)
            }
            remaining -= size
        }
        return null
    }

    companion object {
        private const val HEADER_VIEW_TYPE = 0
    }
}
