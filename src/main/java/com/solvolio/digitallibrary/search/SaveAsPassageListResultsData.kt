/*
 * Holds a saved passage-list search reply: references, resources and a total, each nullable and
 * null by default.
 */
package com.solvolio.digitallibrary.search

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class SaveAsPassageListResultsData (val references: List<String>? = null, val resources: List<String>? = null, val total : Int? = null) {
}
