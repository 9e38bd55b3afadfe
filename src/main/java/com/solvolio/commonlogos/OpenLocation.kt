package com.solvolio.commonlogos

/**
 * Where a navigation opens: in the current section, a new tab, a split beside it, one of the two sections
 * of the worksheet, a new worksheet split, a section like the current one, or a modal view.
 */
enum class OpenLocation {
    PREFER_CURRENT,
    REPLACE_CURRENT,
    NEW_TAB,
    SPLIT_LEFT,
    SPLIT_RIGHT,
    SPLIT_BOTTOM,
    SPLIT_WORKSHEET,
    REPLACE_SECTION_ONE,
    REPLACE_SECTION_TWO,
    SIMILAR,
    MODAL
}
