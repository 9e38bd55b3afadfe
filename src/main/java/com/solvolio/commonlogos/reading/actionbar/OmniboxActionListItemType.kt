/*
 * Lists omnibox row kinds; typeFromInt maps a view type back to a kind and throws for numbers
 * outside 0..2.
 */
package com.solvolio.commonlogos.reading.actionbar

enum class OmniboxActionListItemType {
    HEADER,
    NORMAL,
    DRILL_DOWN;

    companion object {
        private val intToType = mapOf(
            0 to HEADER,
            1 to NORMAL,
            2 to DRILL_DOWN
        )

        fun typeFromInt(itemType: Int): OmniboxActionListItemType {
            return intToType.getValue(itemType)
        }
    }
}
