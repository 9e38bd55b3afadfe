/*
 * Replaces a linked section's settings with the updated dictionary and saves the whole current
 * workspace. After that it sends a change notification for the section's worksheet. The
 * notification is sent only when the section is not the one that started the update, and only if a
 * worksheet containing the section is found.
 */
package com.solvolio.workspace.model

import android.util.Log

import com.solvolio.utility.ParametersDictionary

internal fun updateLinkedSectionSettings(
         linkedSection: WorksheetSection,
         updatedSettings: ParametersDictionary,
         sourceWorksheetSectionId: String) {
   Log.d(
         "WorkspaceManager",
         "updating settings for section ${linkedSection.id} with current settings ${linkedSection.settings} with new settings $updatedSettings")
   // Settings are kept as the dictionary's string form, the same form ResourceIdMatcher parses
   // back with ParametersDictionary(section.settings).
   linkedSection.settings = updatedSettings.toString()
   WorkspaceManager.saveCurrentWorkspace()
   // the source section already knows about its own change
   if (linkedSection.id != sourceWorksheetSectionId) {
      WorkspaceManager.getWorksheetForSectionId(linkedSection.id)?.let {
         WorkspaceManager.dispatchWorksheetSectionOnChanged(it.id, linkedSection, false)
      }
   }
}
