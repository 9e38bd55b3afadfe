/*
 * Groups the selected browse terms into one value compared by content.
 */
package com.solvolio.navigation

data class BrowseInfo(val selectedTerms:List<BrowseTerm>)
