package com.solvolio.workspace

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when a worksheet item should start being dragged.
 */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
