/*
 * Bridges ItemTouchHelper gestures to an ItemTouchHelperAdapter. The constructor flags switch
 * dragging and swiping on, and getMovementFlags picks the allowed directions for each holder.
 * onMove and onSwiped forward adapter positions to the adapter. onSelectedChanged and clearView
 * tell an ItemTouchHelperViewHolder when it is picked up and when it is released.
 */
package com.solvolio.commonlogos.homepage.view.drag

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Passes long-press drags and swipes of the cards to the [ItemTouchHelperAdapter]. Only holders
 * whose card can be removed may be swiped.
 */
class ItemTouchHelperCallback(
    private val adapter: ItemTouchHelperAdapter,
    private val longPressDragEnabled: Boolean,
    private val itemViewSwipeEnabled: Boolean
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = longPressDragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = itemViewSwipeEnabled

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // In a grid, cards can move sideways as well as vertically; any other layout manager
        // allows only up and down.
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        // A holder that is not an ItemTouchHelperViewHolder gets swipe flags 0, so it can be
        // dragged but never swiped.
        val canRemove = (viewHolder as? ItemTouchHelperViewHolder)?.canRemove() ?: false
        val swipeFlags = if (canRemove) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The adapter's result is returned, so false tells ItemTouchHelper that no move took
        // place.
        return adapter.onItemMove(source.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // IDLE comes when a gesture ends, and release is handled in clearView, so only active
        // states mark the holder selected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as? ItemTouchHelperViewHolder)?.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? ItemTouchHelperViewHolder)?.onItemClear()
    }
}
