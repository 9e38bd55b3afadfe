package com.solvolio.commonlogos.reading.actionbar

/**
 * One row of the omnibox list; the adapter picks the row layout from [type].
 */
abstract class OmniboxListItem {
    abstract val title: String
    abstract val type: OmniboxActionListItemType
}
