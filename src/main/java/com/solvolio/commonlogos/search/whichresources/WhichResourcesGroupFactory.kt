/*
 * Builds the ordered groups of choices for which resources a search covers: a group of built-in
 * filters, a single-resource group, a Bible group and a collections group.
 * createWhichResourcesGroups checks connectivity once. It then builds each group from the
 * workspace's open resource ids, the preferred Bible, the license state and the user's
 * collections. The resulting list goes through the shared WhichResourcesGroupFilter:
 * filterOfflineResources runs only when offline, then filterNotEmptyGroups. The companion entry
 * points each make a new factory, and getClosestAvailable reuses the built groups to look up a
 * listed item by label.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionsManager
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.NetworkConnectivityUtility
import com.solvolio.workspace.IWorkspaceManager
import java.util.Locale

class WhichResourcesGroupFactory {

    fun createWhichResourcesGroups(
        currentSelection: WhichResourcesListItem?,
        showResourceSelectionDialog: () -> Unit
    ): List<WhichResourcesGroup> {
        // Checked once per call, so the collections group and the offline filtering at the end see
        // the same connectivity state.
        val isConnected =
            NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())
        val resourceType: WhichResourcesGroup =
            getString(R.string.type).let { resourceType ->
                val keyLinkManager =
                    LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                val preferredBibleResourceId = keyLinkManager.getPreferredBibleResourceId()

                // The preferred Bible comes from the key-link manager and gets the "your Bible"
                // label, which CUSTOM_RESOURCE_ITEM_NAMES also lists.
                val bibleFilter = SearchFilterItemUtility.createFromResourceId(
                    preferredBibleResourceId,
                    getString(R.string.search_your_bible),
                    SearchType.BIBLE
                )
                val defaultFilters = listOf(
                    WhichResourcesSearchFilterItem(bibleFilter),
                    WhichResourcesSearchFilterItem(Constants.ALL_RESOURCES_FILTER),
                    WhichResourcesSearchFilterItem(
                        SearchFilterItemUtility.createForResourceList(
                            workspaceManager.getOpenResourceIds(),
                            R.string.search_all_open_resources
                        )
                    ),
                    WhichResourcesSearchFilterItem(Constants.FACTBOOK_FILTER)
                )
                // Only the factbook entry can be dropped here, and only when the factbook feature
                // is locked; the other three defaults always enter this group.
                val filteredDefaultFilters = defaultFilters.filterNot {
                    it.searchFilterItem == Constants.FACTBOOK_FILTER &&
                            !LicenseManager.getInstance().isFactbookFeatureUnlocked
                }
                WhichResourcesGroup(resourceType, filteredDefaultFilters)
            }


        val resourceName: WhichResourcesGroup =
            getString(R.string.search_resource).let { resourceName ->
                val isResourceSelectionItem = isResourceSelection(currentSelection)
                WhichResourcesGroup(
                    resourceName,
                    listOf(
                        WhichResourcesSelectorItem(getString(R.string.search_select_resource))
                        {
                            showResourceSelectionDialog()
                        },
                    ) + when (currentSelection) {
                        null -> emptyList()
                        else -> listOfNotNull(currentSelection.takeIf { isResourceSelectionItem })
                    }
                )
            }

        val bibles: WhichResourcesGroup =
            getString(R.string.bibles).let { bibles ->
                WhichResourcesGroup(
                    bibles, listOf(
                        WhichResourcesSearchFilterItem(
                            SearchFilterItemUtility.createTopBibles(
                                R.string.top_bibles
                            )
                        ),
                        WhichResourcesSearchFilterItem(
                            SearchFilterItemUtility.createForResourceList(
                                openBibles(),
                                R.string.search_all_open_bibles, SearchType.BIBLE
                            )
                        )
                    )
                )
            }

        // Offline, the collections group is built with no items, so filterNotEmptyGroups removes
        // it from the result.
        val collections =
            if (isConnected) {
                getString(R.string.collections).let { collections ->
                    val collectionSearchFilters =
                        ResourceCollectionsManager.getInstance().userResourceCollections
                            .map {
                                SearchFilterItemUtility.createCollectionSearchFilter(
                                    it.title,
                                    it.name,
                                    SearchType.BASIC
                                )
                            }

                    // Sorted by lowercased label in the default locale, so "alpha", "Beta",
                    // "gamma" keep that order instead of capitals sorting first.
                    val collectionSearchItems = collectionSearchFilters
                        .sortedBy { it.label.lowercase(Locale.getDefault()) }
                        .map { WhichResourcesSearchFilterItem(it) }
                    WhichResourcesGroup(
                        collections, collectionSearchItems
                    )
                }
            } else {
                (getString(R.string.collections).let { collections ->
                    WhichResourcesGroup(
                        collections, emptyList()
                    )
                })
            }
        // This order is the order the groups are returned in: type, resource, Bibles, collections.
        val result = listOf(resourceType, resourceName, bibles, collections)
        // filterOfflineResources runs before filterNotEmptyGroups, so a group emptied by the
        // offline filter is also dropped.
        return (if (!isConnected) whichResourcesGroupFilter.filterOfflineResources(result) else result)
            .let {
                whichResourcesGroupFilter.filterNotEmptyGroups(it)
            }
    }

    /**
     * Fetches catalog info for the open resource ids with only id, type and download-state fields;
     * null entries are skipped and only Bibles are kept, in the catalog's returned order.
     */
    private fun openBibles(): List<String> {
        val resources = LogosServices.getLibraryCatalog()
            .getResourceInfosForResourceIds(
                workspaceManager.getOpenResourceIds(),
                RESOURCE_FIELDS
            )
        return resources
            .filterNotNull()
            .filter { IResourceInfoUtility.isBible(it) }
            .map { it.resourceId }
    }

    // True for a single chosen resource, as opposed to a multi-resource list or a built-in filter.
    private fun isResourceSelection(whichResource: WhichResourcesListItem?): Boolean {
        if (whichResource is WhichResourcesSearchFilterItem) {
            val filterItem = whichResource.searchFilterItem

            // A comma in paramValue is taken as more than one entry, so "a,b" is rejected while
            // "a" passes. Built-in list labels are rejected too, even when they hold one id.
            if (filterItem != null && filterItem.isResourceList) {
                val filterValue = filterItem.paramValue

                return !filterValue.isNullOrEmpty() &&
                        !filterValue.contains(",") &&
                        !(filterItem.label in CUSTOM_RESOURCE_ITEM_NAMES)
            }
        }
        return false
    }

    companion object {
        /**
         * One instance is shared by every factory and created when the companion initializes.
         */
        private val whichResourcesGroupFilter = WhichResourcesGroupFilter()
        /**
         * Fetched once at companion initialization and reused for every open-resource lookup.
         */
        private val workspaceManager: IWorkspaceManager = CommonLogosServices.getWorkspaceManager()
        private val RESOURCE_FIELDS =
            ResourceFieldSet(
                ResourceField.RESOURCE_ID,
                ResourceField.TYPE,
                ResourceField.DOWNLOAD_STATE
            )

        /**
         * Resolved once when the companion initializes; labels are compared against the strings as
         * they were at that moment.
         */
        private val CUSTOM_RESOURCE_ITEM_NAMES = setOf(
            getString(R.string.search_your_bible),
            getString(R.string.all_resources),
            getString(R.string.search_all_open_resources),
            getString(R.string.top_bibles),
            getString(R.string.search_all_open_bibles)
        )

        /**
         * Wraps the current filter as the selection and forwards selector taps to the view's
         * resource selection dialog.
         */
        fun createWhichResourcesGroups(
            currentFilter: SearchFilterItem,
            whichResourcesView: IWhichResources
        ): List<WhichResourcesGroup> =
            WhichResourcesGroupFactory().createWhichResourcesGroups(
                WhichResourcesSearchFilterItem(currentFilter)
            ) {
                whichResourcesView.showResourceSelectionDialog()
            }

        /**
         * Builds the groups with a no-op selector callback and flattens their items. It returns
         * the first filter item whose name equals the given label. When nothing matches, it falls
         * back to DEFAULT_RESOURCE_FILTER; for example, a collection filter while offline matches
         * nothing because that group was removed.
         */
        fun getClosestAvailable(searchFilterItem: SearchFilterItem): SearchFilterItem =
            WhichResourcesGroupFactory().createWhichResourcesGroups(
                WhichResourcesSearchFilterItem(searchFilterItem)
            ) {}
                .flatMap { it.items }
                .filterIsInstance<WhichResourcesSearchFilterItem>()
                .firstOrNull { it.name == searchFilterItem.label }
                ?.searchFilterItem ?: Constants.DEFAULT_RESOURCE_FILTER
    }
}
