/*
 * List entry that opens a selector list when chosen.
 */
package com.solvolio.commonlogos.search.whichresources

data class WhichResourcesSelectorItem(
    val selectorName: String,
    val showSelectorList: () -> Unit,
) : WhichResourcesListItem(selectorName)
