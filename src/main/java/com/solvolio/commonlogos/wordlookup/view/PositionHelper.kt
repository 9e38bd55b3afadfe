/*
 * Converts an item's index within its own list into a position in a combined sequence where one
 * list comes first.
 */
package com.solvolio.commonlogos.wordlookup.view

data class PositionHelper(
    private val isFactbook: Boolean,
    val listIndex: Int,
    val otherListSize: Int
) {

    /**
     * For example, a Factbook item with listIndex 2 and otherListSize 5, placed after the other
     * list, gets position 7.
     */
    fun getPosition(isFactbookFirst: Boolean): Int {
        return when {
            isFactbook && isFactbookFirst -> listIndex
            isFactbook && !isFactbookFirst -> listIndex + otherListSize
            !isFactbook && !isFactbookFirst -> listIndex
            !isFactbook && isFactbookFirst -> listIndex + otherListSize
            else -> -2
        }
    }
}
