package com.solvolio.commonlogos.view

import android.graphics.Canvas
import android.graphics.Point
import android.view.View

/**
 * A drag shadow that shows nothing: one pixel, never drawn.
 */
class NoDragShadowBuilder : View.DragShadowBuilder() {
    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        // The platform refuses a zero-sized shadow.
        outShadowSize.set(1, 1)
        outShadowTouchPoint.set(0, 0)
    }

    override fun onDrawShadow(canvas: Canvas) {
    }
}
