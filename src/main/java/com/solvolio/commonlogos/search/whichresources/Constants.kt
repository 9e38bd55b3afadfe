package com.solvolio.commonlogos.search.whichresources

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchType

/**
 * The built-in search filters. All resources has no parameter, so the search is not narrowed;
 * Factbook is told apart by its parameter name.
 */
object Constants {
    @JvmField
    val ALL_RESOURCES_FILTER = SearchFilterItem(getString(R.string.all_resources), "", "", SearchType.BASIC)

    @JvmField
    val FACTBOOK_FILTER = SearchFilterItem(getString(R.string.tools_factbook), "factbook", "", SearchType.BASIC)

    @JvmField
    val DEFAULT_RESOURCE_FILTER = ALL_RESOURCES_FILTER
}
