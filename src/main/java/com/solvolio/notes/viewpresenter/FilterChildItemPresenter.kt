package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.facetfilter.viewinterface.IFilterChildItemView

/**
 * Shows a filter term and its count in a filter list row.
 */
class FilterChildItemPresenter(val view: IFilterChildItemView) {
    fun load(label: String, count: Int, isBlue: Boolean) {
        view.setTitle(label, count, isBlue)
    }
}
