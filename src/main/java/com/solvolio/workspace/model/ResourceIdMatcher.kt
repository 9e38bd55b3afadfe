/*
 * Function object that matches a worksheet section whose settings name the given resource id.
 * Whether two ids count as equal is decided by WorkspaceManager.resourceIdsAreEqual.
 */
package com.solvolio.workspace.model

import com.solvolio.utility.ParametersDictionary

internal class ResourceIdMatcher(private val resourceId: String) : (WorksheetSection) -> Boolean {
   override fun invoke(section: WorksheetSection): Boolean {
      // Null when settings have no "Id".
      val sectionResourceId = ParametersDictionary(section.settings)["Id"]
      return WorkspaceManager.resourceIdsAreEqual(resourceId, sectionResourceId)
   }
}
