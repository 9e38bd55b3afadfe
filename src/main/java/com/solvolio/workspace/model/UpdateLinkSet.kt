package com.solvolio.workspace.model

import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.utility.ParametersDictionary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun updateLinkSetCoroutine(sourceWorksheetSectionId: String?, reference: IDataTypeReference) {
   // Only a section in a link set moves others; the source itself is included so its saved
   // settings record the new reference too.
   val linkSet = sourceWorksheetSectionId?.let { WorkspaceManager.getWorksheetSectionForId(it) }?.linkSet ?: return
   for (linkedSection in WorkspaceManager.getWorksheetSectionsForLinkSet(linkSet)) {
      val settings = ParametersDictionary(linkedSection.settings)
      if (settings[""] != "Resource") {
         continue
      }
      // The catalog lookup runs here, off the main thread; null means no resource can show it.
      val updatedSettings = WorkspaceManager.tryGetSeriesPosition(settings["Id"], reference) ?: continue
      // observers update views, so the change is applied on the main thread
      GlobalScope.launch(Dispatchers.Main) {
         updateLinkedSectionSettings(linkedSection, updatedSettings, sourceWorksheetSectionId)
      }
   }
}
