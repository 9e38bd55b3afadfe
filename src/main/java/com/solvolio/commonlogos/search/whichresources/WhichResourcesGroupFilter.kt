/*
 * Trims the groups of a which-resources list in two independent passes, each returning new groups
 * built with copy() rather than changing the input. filterNotEmptyGroups drops resource-list
 * filters that have no ids and then drops groups left with no items. filterOfflineResources
 * gathers every resource id named by valid resource-list filters and asks the library catalog for
 * their download state in one call. It then narrows each list to the ids stored locally and
 * removes the factbook filter.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.SearchFilterItem

class WhichResourcesGroupFilter {

    /**
     * A resource-list item with an empty paramValue is removed first, so a group holding only such
     * items becomes empty and is dropped in the second step.
     */
    fun filterNotEmptyGroups(groups: List<WhichResourcesGroup>): List<WhichResourcesGroup> {
        val groupsWithNotEmptyResources = groups.map { group ->
            group.copy(
                items = group.items.filter { isResources(it) }
            )
        }
        val notEmptyGroups = groupsWithNotEmptyResources.filter { isItems(it) }
        return notEmptyGroups
    }

    /**
     * Groups whose items all disappear are still returned, empty, by this method.
     */
    fun filterOfflineResources(groups: List<WhichResourcesGroup>): List<WhichResourcesGroup> {
        val resourceIds = getAllResourceIds(groups)

        // Only the id and download-state fields are requested, since those are all the local check
        // below reads.
        val resourceInfos = LogosServices.getLibraryCatalog().getResourceInfosForResourceIds(
            resourceIds,
            ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.DOWNLOAD_STATE)
        )

        // A set makes each membership test in filterOffline a constant-time lookup.
        val localResourceIds = resourceInfos
            .filter { IResourceInfoUtility.isLocal(it) }
            .map { it.resourceId }
            .toSet()

        return groups.map { group ->
            group.copy(
                items = group.items.mapNotNull { filterOffline(it, localResourceIds) }
            )
        }
    }

    private fun filterOffline(
        whichResourcesListItem: WhichResourcesListItem,
        localResourceIds: Set<String>
    ): WhichResourcesListItem? {
        // A resource-list filter is rebuilt with only its local ids, keeping its label, parameter
        // name and search type; if no id is local the item is removed.
        if (whichResourcesListItem is WhichResourcesSearchFilterItem) {
            val searchFilterItem = whichResourcesListItem.searchFilterItem
            if (searchFilterItem.isResourceList()) {
                // Ids are trimmed so they match the trimmed ids sent to the catalog, e.g. "a, b,
                // c" with a and c local becomes "a,c".
                val resourceIds = searchFilterItem.paramValue.split(",").map { it.trim() }
                val localIds = resourceIds.filter { it in localResourceIds }
                val newParamValue = localIds.joinToString(",").trim()
                if (newParamValue.isEmpty()) return null
                return WhichResourcesSearchFilterItem(
                    SearchFilterItem(
                        searchFilterItem.label,
                        searchFilterItem.paramName,
                        newParamValue,
                        searchFilterItem.searchType
                    )
                )
            }
        }

        // Non-list items are kept unless they equal Constants.FACTBOOK_FILTER.
        if (isFactbook(whichResourcesListItem)) return null
        return whichResourcesListItem
    }

    /**
     * Ids may repeat when several filters name the same resource; the list is not de-duplicated.
     */
    private fun getAllResourceIds(groups: List<WhichResourcesGroup>): List<String> {
        return groups
            .flatMap { it.items }
            .filterIsInstance<WhichResourcesSearchFilterItem>()
            .map { it.searchFilterItem }
            .filter { it.isValid() }
            .filter { it.isResourceList() }
            .flatMap { it.paramValue.split(",") }
            .map { it.trim() }
    }

    /**
     * Returns false only for a resource-list filter with an empty paramValue; selector items and
     * other filters always pass.
     */
    private fun isResources(whichResourcesListItem: WhichResourcesListItem): Boolean {
        if (whichResourcesListItem is WhichResourcesSearchFilterItem) {
            val searchFilterItem = whichResourcesListItem.searchFilterItem
            if (searchFilterItem.isResourceList()) return searchFilterItem.paramValue.isNotEmpty()
        }
        return true
    }

    private fun isItems(whichResourcesGroup: WhichResourcesGroup): Boolean {
        return whichResourcesGroup.items.isNotEmpty()
    }

    private fun isFactbook(whichResourcesListItem: WhichResourcesListItem): Boolean {
        return whichResourcesListItem is WhichResourcesSearchFilterItem &&
                whichResourcesListItem.searchFilterItem == Constants.FACTBOOK_FILTER
    }
}
