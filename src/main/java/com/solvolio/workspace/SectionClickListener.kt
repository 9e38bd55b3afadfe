/*
 * Handles a tap on a worksheet section according to the adapter's mode. Normal mode reports the
 * click with both ids, linking mode toggles the section's link state, and reordering mode ignores
 * the tap.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorksheetSection

class SectionClickListener(
    private val worksheetSection: WorksheetSection,
    private val index: Int,
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (holder.adapter.mode) {
            EditorMode.NORMAL -> holder.adapter.onSectionClicked(worksheet.id, worksheetSection.id)
            EditorMode.LINKING -> {
                val adapter = holder.adapter
                if (adapter.isLinkable(worksheetSection)) {
                    holder.toggleOffLinkBadges[index].visibility = View.VISIBLE
                    val linkBadge = holder.toggleLinkBadges[index]
                    // The badge flips between visible and gone on each tap, in step with
                    // toggleSectionLinking, and the linked count is recounted afterwards. Sections
                    // the adapter reports as not linkable get no change.
                    linkBadge.visibility =
                        if (linkBadge.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    adapter.toggleSectionLinking(worksheetSection.id)
                    adapter.updateWorksheetsLinkedCount()
                }
            }
            EditorMode.REORDERING -> {
            }
        }
    }
}
