/*
 * A named set of list items that the fragment passes to the expandable list adapter.
 */
package com.solvolio.commonlogos.search.whichresources

data class WhichResourcesGroup(val name: String, val items: List<WhichResourcesListItem>)
