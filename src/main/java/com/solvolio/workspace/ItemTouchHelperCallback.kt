package com.solvolio.workspace

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags worksheets sideways in the tab editor and swipes them up to remove them. The add buttons
 * at both ends can't be picked up. When a drag ends, the adapter is told where it started and
 * where it was dropped.
 */
internal class ItemTouchHelperCallback(private val adapter: WorkspaceEditorWorksheetAdapter) : ItemTouchHelper.Callback() {

    private var dragFromPosition = RecyclerView.NO_POSITION

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder !is WorkspaceEditorWorksheetAdapter.WorksheetViewHolder) {
            return makeMovementFlags(0, 0)
        }
        return makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, ItemTouchHelper.UP)
    }

    // Nothing drops on the add buttons: the adapter refuses that move yet answers true, and the helper would take it as
    // made and scroll the list to it again each frame.
    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        target is WorkspaceEditorWorksheetAdapter.WorksheetViewHolder

    // A card goes where its middle is over another card, either way: the helper's own choice waits for its far edge to
    // pass the other card's, a whole card's width that a finger dragging it back onto an earlier card doesn't travel.
    override fun chooseDropTarget(selected: RecyclerView.ViewHolder, dropTargets: MutableList<RecyclerView.ViewHolder>, curX: Int, curY: Int): RecyclerView.ViewHolder? =
        dropTargets.firstOrNull { curX + selected.itemView.width / 2 in it.itemView.left..it.itemView.right }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return adapter.onItemMove(source.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFromPosition = viewHolder.adapterPosition
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (dragFromPosition != RecyclerView.NO_POSITION) {
            val from = dragFromPosition
            dragFromPosition = RecyclerView.NO_POSITION
            // A card that lost its place (its list was set anew under the finger) is dropped where it started: nothing moves.
            adapter.onWorksheetReleased(from, viewHolder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: from)
        }
    }
}
