/*
 * Backs an expandable facet list. setItems replaces the stored categories and notifies the list.
 * Groups are the categories and children are their counted terms, and getFacetCount gives the base
 * adapter each child's label and count.
 */
package com.solvolio.commonlogos.library.resources.facet.view

import android.content.Context
import com.solvolio.architecture.facetfilter.view.BaseFacetExpandableListAdapter
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount

/**
 * Shows the library facet categories as groups and their counted terms as children.
 */
class ExpandableListFilterAdapter(context: Context) : BaseFacetExpandableListAdapter(context) {

    /**
     * Holds the adapter's own list. setItems copies the caller's entries in, so later changes to
     * the caller's list show only after another setItems call.
     */
    private val filtersList: MutableList<FacetCategoryTerms> = mutableListOf()

    fun setItems(newFiltersList: List<FacetCategoryTerms>) {
        filtersList.clear()
        filtersList.addAll(newFiltersList)
        notifyDataSetChanged()
    }

    /**
     * The category's ordinal is the group id, so collapsed groups stay collapsed when the list of
     * shown categories changes.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return getGroup(groupPosition).categoryType.ordinal.toLong()
    }

    override fun getGroupSize(groupPosition: Int): Int {
        return getGroup(groupPosition).terms.size
    }

    override fun getGroupLabel(groupPosition: Int): String {
        // The label is looked up from the category's string resource each time it is asked for.
        return getString(getGroup(groupPosition).categoryType.labelId)
    }

    override fun getFacetCount(groupPosition: Int, childPosition: Int): FacetCount {
        val child = getChild(groupPosition, childPosition)
        return FacetCount(child.facetTerm.label, child.count)
    }

    override fun getGroupCount(): Int = filtersList.size

    override fun getGroup(groupPosition: Int): FacetCategoryTerms {
        // Positions are not checked here, so an out-of-range group or child index throws from the
        // list access.
        return filtersList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): FacetTermCount {
        return getGroup(groupPosition).terms[childPosition]
    }
}
