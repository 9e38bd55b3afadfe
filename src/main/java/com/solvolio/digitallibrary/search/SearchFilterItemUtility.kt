/*
 * Builds SearchFilterItem values that limit a search either to a named collection or to a list of
 * resource ids. Display titles come from string resources or from the library catalog. The
 * one-argument createFromResourceId looks up catalog info and passes the result to the
 * three-argument overload. All string lookups use one application context, captured when the
 * object is first initialized.
 */
package com.solvolio.digitallibrary.search

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility

object SearchFilterItemUtility {
    private val context = ApplicationUtility.getApplicationContext()

    /**
     * Only the fields needed to choose a title and to decide between Bible and basic search are
     * requested from the catalog.
     */
    private val RESOURCE_FIELDS = ResourceFieldSet(ResourceField.ABBREVIATED_TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceField.TYPE)

    fun createTopBibles(topBiblesId: Int): SearchFilterItem {
        return SearchFilterItem(
                getString(topBiblesId),
                "collection",
                "TopBibles",
                SearchType.BIBLE)
    }

    fun createFromResourceId(resourceId: String): SearchFilterItem {
        val titleAndSearchType = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)?.let {
            val searchType = if (IResourceInfoUtility.isBible(it)) {
                SearchType.BIBLE
            } else {
                SearchType.BASIC
            }
            IResourceInfoUtility.getBestAbbreviatedTitle(it) to searchType
        }
        // If the catalog has no info, the id itself becomes the title and the type falls back to
        // BASIC, so an unknown id "abc" yields an item titled "abc".
        return if (titleAndSearchType != null) {
            createFromResourceId(resourceId, titleAndSearchType.first, titleAndSearchType.second)
        } else {
            createFromResourceId(resourceId, resourceId, SearchType.BASIC)
        }
    }

    fun createFromResourceId(resourceId: String, resourceName: String, searchType: SearchType): SearchFilterItem {
        return SearchFilterItem(resourceName, "resources", resourceId, searchType)
    }

    fun createForResourceList(
            resourceIds: List<String>,
            label: Int,
            searchType: SearchType = SearchType.BASIC): SearchFilterItem {
        return SearchFilterItem(
                getString(label),
                "resources",
                resourceIds.take(90).joinToString(","),
                searchType)
    }

    fun createCollectionSearchFilter(title: String, name: String, searchType: SearchType): SearchFilterItem {
        // Takes the title and name from the caller and passes true as the fifth argument, which no
        // other builder here does.
        return SearchFilterItem(title, "collection", name, searchType, true)
    }

    private fun getString(id: Int): String {
        return context.getString(id)
    }

}
