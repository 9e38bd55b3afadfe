/*
 * Omnibox entry of kind HEADER that carries only a title.
 */
package com.solvolio.commonlogos.reading.actionbar

data class OmniboxHeaderListItem(override val title: String) : OmniboxListItem() {
    override val type = OmniboxActionListItemType.HEADER
}
