package com.solvolio.workspace.model

import com.solvolio.utility.ParametersDictionary

internal class ResourceIdMatcher(private val resourceId: String) : (WorksheetSection) -> Boolean {
   override fun invoke(section: WorksheetSection): Boolean {
      // Null when settings have no "Id"; a non-string value throws ClassCastException.
      val sectionResourceId = ParametersDictionary(section.settings)["Id"] as String?
      val result = WorkspaceManager.resourceIdsAreEqual(resourceId, sectionResourceId)
      return result
   }
}
