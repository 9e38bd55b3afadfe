package com.solvolio.architecture

import android.content.Context
import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over the rows of a cursor: each position binds the cursor moved to that
 * row. The cursor is owned by its loader, so swapping does not close the old one.
 */
abstract class CursorRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(context: Context, private var cursor: Cursor?) :
    RecyclerView.Adapter<VH>() {

    abstract fun onBindViewHolder(holder: VH, cursor: Cursor)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val cursor = cursor ?: throw IllegalStateException("No cursor to bind position $position")
        check(cursor.moveToPosition(position)) { "Cannot move cursor to position $position" }
        onBindViewHolder(holder, cursor)
    }

    /**
     * A closed cursor counts as no rows.
     */
    override fun getItemCount(): Int = cursor?.takeUnless { it.isClosed }?.count ?: 0

    fun getCursor(): Cursor? = cursor

    fun swapCursor(newCursor: Cursor?) {
        if (newCursor === cursor) return
        cursor = newCursor
        notifyDataSetChanged()
    }
}
