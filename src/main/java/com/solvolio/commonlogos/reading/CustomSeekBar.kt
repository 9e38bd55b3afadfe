/*
 * Draws a seek bar that can show a marker bitmap at one extra position besides its thumb. The
 * marker is rasterized once from a drawable when the view is built. After that, onDraw places it
 * over the track whenever the position is not -1, and clearDot resets the position to -1 and
 * redraws.
 */
package com.solvolio.commonlogos.reading

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.solvolio.commonlogos.R
import kotlin.jvm.Synchronized
import kotlin.math.roundToLong

class CustomSeekBar : AppCompatSeekBar {
    /**
     * -1 means no marker; any other value is read on the same 0..max scale as the bar's progress.
     */
    private var dotPosition = -1
    private var dotBitmap: Bitmap? = null
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBitmap()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setBitmap()
    }

    fun setDot(dotPosition: Int) {
        this.dotPosition = dotPosition
        if (dotPosition == -1) {
            invalidate()
        }
    }

    fun clearDot() {
        dotPosition = -1
        invalidate()
    }

    private fun setBitmap() {
        val context = context
        val dotDrawable = ContextCompat.getDrawable(context, R.drawable.seek_bar_previous_position)
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(dotDrawable!!.intrinsicWidth, dotDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        dotDrawable.setBounds(0, 0, dotDrawable.intrinsicWidth, dotDrawable.intrinsicHeight)
        dotDrawable.draw(canvas)
        dotBitmap = bitmap
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        if (dotPosition != -1 && dotBitmap != null) {
            val available = width - paddingLeft - paddingRight
            // With width 300, 10 px padding on each side, max 100 and position 50, the offset is
            // 280 * 50 / 100 = 140; thumbOffset and half the bitmap width are then added.
            val distanceBetweenPositionAndStart = ((available - 0) * dotPosition / max.toFloat()).roundToLong()
            val dotX = distanceBetweenPositionAndStart + thumbOffset + dotBitmap!!.width / 2
            val dotY = paddingTop + (height - paddingTop - paddingBottom) / 2 - dotBitmap!!.height / 2
            canvas.drawBitmap(dotBitmap!!, dotX.toFloat(), dotY.toFloat(), null)
        }
        // The marker is drawn first, so the track and thumb paint over it.
        super.onDraw(canvas)
    }

    companion object
}
