/*
 * Gives each item an equal margin on all four sides.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.utility.android.LengthUtility

/**
 * Spaces the session-complete images apart.
 */
class SessionCompleteItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The margin is 8 dip, scaled to pixels on each call. Two neighbours each add their 8, so
        // items sit 16 dip apart.
        val space = LengthUtility.scaleDipToPx(8)
        outRect.set(space, space, space, space)
    }
}
