package com.solvolio.commonlogos.search.whichresources

import com.solvolio.digitallibrary.search.SearchFilterItem

/**
 * Takes the filter picked in the "which resources" picker.
 */
interface IWhichResourcesReceiver {
    fun setSearchFilterItem(searchFilterItem: SearchFilterItem)
}
