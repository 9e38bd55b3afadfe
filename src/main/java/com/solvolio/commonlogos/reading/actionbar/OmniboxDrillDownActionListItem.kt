/*
 * Drill-down omnibox entry holding a tap action and a function supplying child entries.
 */
package com.solvolio.commonlogos.reading.actionbar

data class OmniboxDrillDownActionListItem(
        override val title: String,
        val action: () -> Unit,
        val getDescendants: () -> List<OmniboxListItem>
) : OmniboxListItem() {
    override val type = OmniboxActionListItemType.DRILL_DOWN
}
