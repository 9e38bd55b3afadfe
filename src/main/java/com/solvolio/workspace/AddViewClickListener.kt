/*
 * Handles taps on an add row by logging an analytics event and asking the adapter to add an item.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.commonlogos.TrackerUtility

class AddViewClickListener(
    private val holder: WorkspaceEditorWorksheetAdapter.AddViewHolder,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        TrackerUtility.sendEvent("Tab Editor", "Add New")
        // Position 0 adds at the beginning; any other position adds at the end.
        if (position == 0) {
            holder.adapter.onAddItemToBeginning()
        } else {
            holder.adapter.onAddItemToEnd()
        }
    }
}
