package com.solvolio.architecture.facetfilter.viewinterface

/**
 * A term row in a filter list; a count of -1 shows no count.
 */
interface IFilterChildItemView {
    fun setTitle(title: String, count: Int, blue: Boolean)
}
