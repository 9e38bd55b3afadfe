/*
 * Draws a 0–1 progress value taken from the reading progress manager or from a reading plan
 * summary. Each setter clamps the value and requests a redraw. onDraw chooses the shape from the
 * padded content area, and both shapes share the same two paints and one RectF.
 */
package com.solvolio.commonlogos.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager

/**
 * How far a resource has been read: a filled bar when the view is wide, a ring filled clockwise when it is about
 * square.
 */
class ReadingProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Fraction read, kept within 0..1 by both setters; the fill covers this share of the bar or
     * the ring.
     */
    private var progress = 0f
    private val bounds = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.reading_progress_track) }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.reading_progress_fill) }

    /**
     * Shows the reading progress saved for this version of the resource.
     */
    fun setResource(resourceId: String?, version: String?) {
        // A missing resource id shows as unread, and a stored value outside 0..1 is clamped.
        progress = if (resourceId == null) 0f
        else ReadingProgressManager.getInstance().getReadingProgress(resourceId, version).coerceIn(0f, 1f)
        invalidate()
    }

    /**
     * Shows how much of the reading plan has been read.
     */
    fun setReadingPlanSummary(summary: ReadingPlanSummary?) {
        progress = (summary?.percentCompleted ?: 0f).coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing happens inside the padding, and a content area with no width or height draws
        // nothing.
        val width = (this.width - paddingLeft - paddingRight).toFloat()
        val height = (this.height - paddingTop - paddingBottom).toFloat()
        if (width <= 0f || height <= 0f)
            return
        // Wide means at least twice as wide as tall: a 200x20 content area with progress 0.25
        // fills the track up to paddingLeft + 50.
        if (width >= 2 * height) {
            bounds.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + width, paddingTop + height)
            canvas.drawRect(bounds, trackPaint)
            bounds.right = paddingLeft + width * progress
            canvas.drawRect(bounds, fillPaint)
        } else {
            // For 48x48 the stroke is 8 and the ring's box is 40, set in by 4 on each side, so the
            // half of the stroke outside the box stays inside the view.
            val strokeWidth = minOf(width, height) / 6
            trackPaint.style = Paint.Style.STROKE
            fillPaint.style = Paint.Style.STROKE
            trackPaint.strokeWidth = strokeWidth
            fillPaint.strokeWidth = strokeWidth
            val size = minOf(width, height) - strokeWidth
            val left = paddingLeft + (width - size) / 2
            val top = paddingTop + (height - size) / 2
            bounds.set(left, top, left + size, top + size)
            canvas.drawOval(bounds, trackPaint)
            // Starts at 12 o'clock (-90 degrees) and sweeps clockwise by progress times a full
            // turn.
            canvas.drawArc(bounds, -90f, 360f * progress, false, fillPaint)
            // The bar branch draws with these same paints and needs them filled again.
            trackPaint.style = Paint.Style.FILL
            fillPaint.style = Paint.Style.FILL
        }
    }
}
