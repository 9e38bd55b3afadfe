/*
 * Wraps the standard RecyclerView divider with an on/off flag: while it is off, dividers are
 * neither drawn nor given space, so the rows sit flush.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A list divider that can be hidden (while the sessions are loading).
 */
class HidableDividerItemDecoration(private var show: Boolean, context: Context, orientation: Int) :
    DividerItemDecoration(context, orientation) {

    /**
     * This only changes what the next layout and draw passes do; nothing here asks the list to
     * redraw.
     */
    fun setShow(show: Boolean) {
        this.show = show
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (show) {
            super.onDraw(c, parent, state)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (show) {
            super.getItemOffsets(outRect, view, parent, state)
        } else {
            // An empty rect reserves no room, so hidden dividers leave no gaps between the rows.
            outRect.setEmpty()
        }
    }
}
