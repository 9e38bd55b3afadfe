/*
 * Builds three cubic Bézier easing interpolators for arrive, leave and move animations. Each is
 * created by PathInterpolatorCompat from fixed control points given as (x1, y1, x2, y2).
 */
package com.solvolio.utility

import android.view.animation.Interpolator

import androidx.core.view.animation.PathInterpolatorCompat

object PathInterpolatorCompatUtility {
    fun createElegantArrive(): Interpolator {
        return PathInterpolatorCompat.create(.33f, 0f, .15f, 1f)
    }

    fun createElegantLeave(): Interpolator {
        return PathInterpolatorCompat.create(.85f, 0f, .65f, 1f)
    }

    fun createElegantMove(): Interpolator {
        return PathInterpolatorCompat.create(.65f, 0f, .15f, 1f)
    }
}
