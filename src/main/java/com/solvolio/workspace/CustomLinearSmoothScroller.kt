package com.solvolio.workspace

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls until the target item's start edge sits [offset] pixels from the list's start edge.
 */
abstract class CustomLinearSmoothScroller(context: Context, private val offset: Int) : LinearSmoothScroller(context) {

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        return boxStart + offset - viewStart
    }
}
