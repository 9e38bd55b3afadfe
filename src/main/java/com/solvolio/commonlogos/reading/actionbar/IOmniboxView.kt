package com.solvolio.commonlogos.reading.actionbar

/**
 * The omnibox as its presenter and item factories see it.
 */
interface IOmniboxView {
    fun closeOmniBox()

    fun setOmniBoxText(text: String)

    fun showProgressBar(visible: Boolean)

    fun drillDown(parentItem: OmniboxDrillDownActionListItem)

    fun updateOmniboxItems(items: List<OmniboxListItem>)

    fun appendOmniboxItems(items: List<OmniboxListItem>)
}
