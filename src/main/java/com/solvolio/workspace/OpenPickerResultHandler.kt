/*
 * Receives a picker's result, navigates back, and replaces the section at sectionIndex of the
 * worksheet with a new section built from the result.
 */
package com.solvolio.workspace

import com.solvolio.navigation.AppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorkspaceManager

class OpenPickerResultHandler(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet,
    private val sectionIndex: Int
) : (Any) -> Unit {
    override fun invoke(dialogResult: Any) {
        holder.adapter.screenNavigator?.goBack()
        // Strings pass through unchanged, while dictionaries and commands become their string
        // form. Any other type gives null, which leaves the worksheet unchanged even though
        // navigation has already gone back.
        val resourceString: String? = when (dialogResult) {
            is String -> dialogResult
            is ParametersDictionary -> dialogResult.toString()
            is AppCommand -> dialogResult.save().toString()
            else -> null
        }
        if (resourceString != null) {
            worksheet.sections.removeAt(sectionIndex)
            WorkspaceManager.addWorksheetSection(worksheet, sectionIndex, resourceString)
            holder.newSectionSelected = true
            holder.adapter.notifyDataSetChanged()
        }
    }
}
