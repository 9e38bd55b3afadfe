/*
 * Splits a worksheet that has one section by queuing a pending section at index 1, then refreshes
 * the whole adapter.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorkspaceManager

class SplitWorksheetClickListener(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet
) : View.OnClickListener {
    override fun onClick(v: View) {
        // A worksheet that is already split is left alone, and no analytics event is sent for it.
        if (worksheet.sections.size < 2) {
            TrackerUtility.sendEvent("Tab Editor", "Split Tab")
            WorkspaceManager.addPendingWorksheetSection(worksheet, 1)
            holder.adapter.notifyDataSetChanged()
        }
    }
}
