/*
 * Adapts a list of note facet responses to an expandable list: each facet is a group and its terms
 * are its children, and the base class calls the overridden lookups to draw rows. setItems
 * replaces the whole list and triggers a redraw, so callers pass the full facet set each time.
 */
package com.solvolio.notes.view

import android.content.Context
import android.view.LayoutInflater

import com.lansavio.notesapi.v1.models.NoteFacetResponseDto
import com.lansavio.notesapi.v1.models.NoteFacetTermDto
import com.solvolio.architecture.facetfilter.view.BaseFacetExpandableListAdapter

class ExpandableListFilterAdapter(context: Context) : BaseFacetExpandableListAdapter(context) {

    override val rowsMore = 1000

    private val filtersList: MutableList<NoteFacetResponseDto> = mutableListOf()
    private var inflater = LayoutInflater.from(context)

    fun setItems(newFiltersList: List<NoteFacetResponseDto>) {
        filtersList.clear();
        filtersList.addAll(newFiltersList)
        notifyDataSetChanged()
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Uses the ordinal of the facet's field rather than the position, so a group keeps its id
        // when the groups are reordered.
        return getGroup(groupPosition).field.ordinal.toLong()
    }

    override fun getGroupSize(groupPosition: Int): Int {
        return getGroup(groupPosition).terms.size
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return getGroup(groupPosition).label
    }

    override fun getFacetCount(groupPosition: Int, childPosition: Int): FacetCount {
        val child = getChild(groupPosition, childPosition)
        // Throws if a term has no count.
        return FacetCount(child.label, child.count!!)
    }

    override fun getGroupCount(): Int = filtersList.size

    override fun getGroup(groupPosition: Int): NoteFacetResponseDto {
        return filtersList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): NoteFacetTermDto {
        return getGroup(groupPosition).terms[childPosition]
    }
}
