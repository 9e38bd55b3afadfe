/*
 * Handles taps by queuing a pending worksheet in WorkspaceManager, either at the front or near the
 * end.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.workspace.model.WorkspaceManager

class AddWorksheetClickListener(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val location = if (position == 0) {
            0
        } else {
            // Any position other than 0 uses items.size - 2, so 5 adapter items give location 3.
            holder.adapter.items.size - 2
        }
        WorkspaceManager.addPendingWorksheet(location)
    }
}
