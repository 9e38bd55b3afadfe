/*
 * Adds to the linear layout manager a smooth scroll that brings a target position into view,
 * passing an offset on to a custom smooth scroller. The scroller takes its direction from the
 * layout manager, and its speed comes from a fixed time per inch of screen.
 */
package com.solvolio.workspace

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager

class ScrollLayoutManager(private val context: Context): LinearLayoutManager(context) {
    fun smoothScrollToPositionWithOffset(position: Int, offset: Int)
    {
        val customSmoothScroller = object : CustomLinearSmoothScroller(context, offset) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? = this@ScrollLayoutManager.computeScrollVectorForPosition(targetPosition)

            // Gives milliseconds per pixel. At 480 dpi, 75 / 480 ≈ 0.156 ms per pixel, so a 1000
            // px scroll takes about 156 ms.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }

        // The target has to be set before startSmoothScroll, which starts the scroll toward it.
        customSmoothScroller.targetPosition = position
        startSmoothScroll(customSmoothScroller)
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 75f
    }
}
