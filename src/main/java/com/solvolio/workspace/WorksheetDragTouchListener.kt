/*
 * On every touch event, starts a drag of this row in the editor fragment and marks the adapter as
 * not long-pressed. The adapter's fragment must be a WorkspaceEditorFragment or the cast throws,
 * and returning false leaves the event unconsumed.
 */
package com.solvolio.workspace

import android.view.MotionEvent
import android.view.View
import com.solvolio.workspace.model.Worksheet

class WorksheetDragTouchListener(
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val worksheet: Worksheet
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val editorFragment = holder.adapter.fragment as WorkspaceEditorFragment
        editorFragment.onStartDrag(holder)
        holder.adapter.isLongPressed = false
        return false
    }
}
