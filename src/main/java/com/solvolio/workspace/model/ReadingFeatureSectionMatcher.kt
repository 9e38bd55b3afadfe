/*
 * Function object that matches a worksheet section whose id equals the target section id given at
 * construction.
 */
package com.solvolio.workspace.model

internal class ReadingFeatureSectionMatcher(private val targetWorksheetSectionId: String) :
         (WorksheetSection) -> Boolean {
   override fun invoke(section: WorksheetSection): Boolean {
      return section.id == targetWorksheetSectionId
   }
}
