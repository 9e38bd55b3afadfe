/*
 * On a split worksheet, removes only section 0; otherwise removes the whole worksheet by id.
 * firstRun is cleared in both cases.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.workspace.model.Worksheet

class RemoveWorksheetClickListener(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet
) : View.OnClickListener {
    override fun onClick(v: View) {

        if (worksheet.sections.size > 1) {
            holder.adapter.removeSplitWorksheet(holder, worksheet, 0)
        } else {
            holder.adapter.onItemRemoved(worksheet.id)
        }
        holder.adapter.firstRun = false
    }
}
