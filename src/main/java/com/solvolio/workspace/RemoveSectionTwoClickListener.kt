/*
 * Removes the worksheet's second section (index 1) through the adapter, then clears the adapter's
 * firstRun flag.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.workspace.model.Worksheet

class RemoveSectionTwoClickListener(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.removeSplitWorksheet(holder, worksheet, 1)
        holder.adapter.firstRun = false
    }
}
