/*
 * On a long press, logs an event, starts dragging the row, flags the long press, and switches the
 * adapter into reordering mode.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.workspace.model.Worksheet

class WorksheetReorderLongClickListener(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        TrackerUtility.sendEvent("Tab Editor", "Reorder Tabs")
        val editorFragment = holder.adapter.fragment as WorkspaceEditorFragment
        editorFragment.onStartDrag(holder)
        holder.adapter.isLongPressed = true
        holder.adapter.mode = EditorMode.REORDERING
        // If reorderingZoom returns false for the reordering mode, the adapter falls back to
        // NORMAL. Returning false leaves the long click unconsumed.
        if (!holder.adapter.fragment!!.reorderingZoom(holder.adapter.mode)) {
            holder.adapter.mode = EditorMode.NORMAL
        }
        return false
    }
}
