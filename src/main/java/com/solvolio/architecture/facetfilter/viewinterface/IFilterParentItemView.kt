package com.solvolio.architecture.facetfilter.viewinterface

/**
 * The header row of a group in a filter list.
 */
interface IFilterParentItemView {
    fun setTitle(title: String)

    fun setItemCount(count: Int)

    fun setExpanded(expanded: Boolean)
}
