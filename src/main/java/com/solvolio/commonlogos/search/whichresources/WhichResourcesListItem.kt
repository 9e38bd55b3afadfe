/*
 * Sealed base of the list's entries, each carrying a display name.
 */
package com.solvolio.commonlogos.search.whichresources

sealed class WhichResourcesListItem(val name: String)
