/*
 * Wraps a SearchFilterItem as a list entry named by its label.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.digitallibrary.search.SearchFilterItem

data class WhichResourcesSearchFilterItem(
    val searchFilterItem: SearchFilterItem,
) : WhichResourcesListItem(searchFilterItem.label) {

    // Items are considered equal when their names match
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WhichResourcesListItem) return false
        return name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
