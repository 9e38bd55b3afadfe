package com.solvolio.workspace

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls until the target item's start edge sits [offset] pixels from the list's start edge, or, for a negative
 * [offset] (scrolling forward), its end edge sits -[offset] pixels from the list's end edge.
 */
abstract class CustomLinearSmoothScroller(context: Context, private val offset: Int) : LinearSmoothScroller(context) {

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        return if (offset < 0) boxEnd + offset - viewEnd else boxStart + offset - viewStart
    }
}
