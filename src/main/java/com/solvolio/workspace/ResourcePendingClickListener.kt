/*
 * Opens the resource picker for the section at index when tapped, but ignores taps while the
 * adapter is in linking mode.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.workspace.model.Worksheet

class ResourcePendingClickListener(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (holder.adapter.mode != EditorMode.LINKING) {
            holder.openPicker(worksheet, index)
        }
    }

}
