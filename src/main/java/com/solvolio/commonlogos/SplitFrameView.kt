/*
 * Lays out its first two children in rectangles computed by paneRects. That method also records
 * splitterRect, which drawing and hit testing both rely on. The splitter is painted over the
 * children in dispatchDraw. A down near the splitter, within touch slop, is taken from the
 * children in onInterceptTouchEvent. onTouchEvent then drags: each move sets splitterPosition from
 * the touch point, relays out and tells the listener. Releasing or cancelling reports the drag's
 * start and end positions once.
 */
package com.solvolio.commonlogos

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Lays out its first two children as two panes with a draggable splitter between them: one above
 * the other when the frame is taller than wide, side by side otherwise. The splitter position is
 * the share of the frame (without the splitter) that the second pane takes, so a position near 0
 * leaves the second pane almost nothing and one near 1 the first. A hidden pane gives the other
 * the whole frame and hides the splitter.
 */
class SplitFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * Told while the splitter is dragged and when it is let go.
     */
    interface SplitterPositionListener {
        fun onSplitterPositionChanged(oldPosition: Float, newPosition: Float)

        fun onDoneChangingSplitterPosition(oldPosition: Float, newPosition: Float)
    }

    /**
     * The gap between the panes in pixels. The selected thickness and colours only change how the
     * splitter is drawn, so their setters invalidate instead of requesting layout.
     */
    private var splitterThickness = 0
    private var splitterSelectedThickness = 0
    private val splitterPaint = Paint()
    private var splitterColor = 0
    private var splitterSelectedColor = 0
    private var splitterPositionListener: SplitterPositionListener? = null
    /**
     * The second pane's share. A drag can set it to exactly 0 or 1, which trySetSplitterPosition
     * refuses.
     */
    private var splitterPosition = DEFAULT_SPLITTER_POSITION
    /**
     * The position at ACTION_DOWN, reported as the old position when the drag ends.
     */
    private var dragStartPosition = DEFAULT_SPLITTER_POSITION
    private var isDragging = false
    private val splitterRect = Rect()
    /**
     * This slop widens the splitter's touch area on both sides in isOnSplitter.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    init {
        setWillNotDraw(false)
    }

    fun setSplitterThickness(thickness: Int) {
        splitterThickness = thickness
        // The thickness changes both pane sizes, so a new layout is needed, not only a redraw.
        requestLayout()
    }

    fun setSplitterSelectedThickness(thickness: Int) {
        splitterSelectedThickness = thickness
        invalidate()
    }

    fun setSplitterColor(color: Int) {
        splitterColor = color
        invalidate()
    }

    fun setSplitterSelectedColor(color: Int) {
        splitterSelectedColor = color
        invalidate()
    }

    fun setSplitterPositionListener(listener: SplitterPositionListener?) {
        splitterPositionListener = listener
    }

    fun setFirstVisible(visible: Boolean) {
        // GONE rather than INVISIBLE makes isSplit false, so the other pane gets the whole frame.
        // A missing child is ignored.
        getChildAt(0)?.visibility = if (visible) View.VISIBLE else View.GONE
        requestLayout()
    }

    fun setSecondVisible(visible: Boolean) {
        getChildAt(1)?.visibility = if (visible) View.VISIBLE else View.GONE
        requestLayout()
    }

    fun setSplitterToDefault() {
        // 0.5 gives both panes half of the space left beside the splitter.
        splitterPosition = DEFAULT_SPLITTER_POSITION
        requestLayout()
    }

    /**
     * Moves the splitter to [position] when it lies strictly between 0 and 1; returns whether it did.
     */
    fun trySetSplitterPosition(position: Float): Boolean {
        // Both ends are refused; for example, 0.3 is taken and 1.0 is not.
        if (position <= 0f || position >= 1f) {
            return false
        }
        splitterPosition = position
        requestLayout()
        return true
    }

    /**
     * A square frame counts as vertical. This reads the current size, while onMeasure uses the
     * sizes from its specs.
     */
    private val isVertical: Boolean
        get() = height >= width

    private val isSplit: Boolean
        get() = childCount >= 2 && getChildAt(0).visibility != View.GONE && getChildAt(1).visibility != View.GONE

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec sizes are taken whatever the mode, so the frame fills all the room it is
        // offered.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        // Computed from the specs, because width and height still hold the previous layout's size
        // here.
        val vertical = height >= width
        val rects = paneRects(width, height, vertical)
        // Children from index 2 on are neither measured nor laid out.
        for (index in 0 until minOf(childCount, 2)) {
            val child = getChildAt(index)
            if (child.visibility != View.GONE) {
                val rect = rects[index]
                child.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY))
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The same rectangles as in onMeasure, as long as the size and position have not changed
        // in between.
        val rects = paneRects(r - l, b - t, isVertical)
        for (index in 0 until minOf(childCount, 2)) {
            val child = getChildAt(index)
            if (child.visibility != View.GONE) {
                val rect = rects[index]
                child.layout(rect.left, rect.top, rect.right, rect.bottom)
            }
        }
    }

    /**
     * The rectangles of the two panes; also updates [splitterRect].
     */
    private fun paneRects(width: Int, height: Int, vertical: Boolean): Array<Rect> {
        val full = Rect(0, 0, width, height)
        if (!isSplit) {
            splitterRect.setEmpty()
            // Both entries are the full frame; only the pane that is not GONE is measured and laid
            // out into it.
            return arrayOf(full, full)
        }
        val length = if (vertical) height else width
        // Clamped so a frame thinner than the splitter gives no negative lengths.
        val available = maxOf(length - splitterThickness, 0)
        // For example, vertical with height 1000, thickness 10 and position 0.3: available is 990,
        // the second pane 297 and the first 693. The splitter spans 693 to 703. Truncation gives
        // any leftover pixel to the first pane.
        val secondLength = (available * splitterPosition).toInt()
        val firstLength = available - secondLength
        val splitterEnd = firstLength + splitterThickness
        return if (vertical) {
            splitterRect.set(0, firstLength, width, splitterEnd)
            arrayOf(Rect(0, 0, width, firstLength), Rect(0, splitterEnd, width, height))
        } else {
            splitterRect.set(firstLength, 0, splitterEnd, height)
            arrayOf(Rect(0, 0, firstLength, height), Rect(splitterEnd, 0, width, height))
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawn after the children so the splitter lies on top of them.
        super.dispatchDraw(canvas)
        if (!isSplit || splitterRect.isEmpty) {
            return
        }
        splitterPaint.color = if (isDragging) splitterSelectedColor else splitterColor
        val thickness = if (isDragging) splitterSelectedThickness else splitterThickness
        // Half the difference between the drawn thickness and the laid-out gap. For example, a gap
        // of 10 and a selected thickness of 30 grow the drawn splitter by 10 on each side, over
        // the panes. A thinner drawing thickness gives a negative grow, which shrinks it. Integer
        // division drops an odd pixel.
        val grow = (thickness - splitterRect.let { if (isVertical) it.height() else it.width() }) / 2
        val rect = Rect(splitterRect)
        if (isVertical) rect.inset(0, -grow) else rect.inset(-grow, 0)
        canvas.drawRect(rect, splitterPaint)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Only a down on the splitter is intercepted; any other gesture stays with the children.
        return event.actionMasked == MotionEvent.ACTION_DOWN && isOnSplitter(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down can arrive here directly when no child handled it, so the splitter is
                // checked again.
                if (!isOnSplitter(event)) {
                    return false
                }
                isDragging = true
                dragStartPosition = splitterPosition
                // Keeps scrolling ancestors from taking the drag away.
                parent?.requestDisallowInterceptTouchEvent(true)
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    val oldPosition = splitterPosition
                    splitterPosition = positionAt(event)
                    splitterPositionListener?.onSplitterPositionChanged(oldPosition, splitterPosition)
                    requestLayout()
                    invalidate()
                }
                // Moves are claimed only during a drag.
                return isDragging
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    isDragging = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    invalidate()
                    // Sent once per drag, on release or cancel, even if the splitter did not move.
                    splitterPositionListener?.onDoneChangingSplitterPosition(dragStartPosition, splitterPosition)
                    return true
                }
            }
        }
        return false
    }

    private fun isOnSplitter(event: MotionEvent): Boolean {
        if (!isSplit || splitterRect.isEmpty) {
            return false
        }
        val area = Rect(splitterRect)
        // The hit area is the splitter plus the touch slop on both sides across its thickness.
        if (isVertical) area.inset(0, -touchSlop) else area.inset(-touchSlop, 0)
        return area.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * The second pane's share when the splitter's middle is at the touch point, from 0 to 1.
     */
    private fun positionAt(event: MotionEvent): Float {
        // The space the panes share, i.e. the frame minus the splitter; a frame no larger than the
        // splitter keeps the current position.
        val length = (if (isVertical) height else width) - splitterThickness
        if (length <= 0) {
            return splitterPosition
        }
        // Taking half the thickness off puts the splitter's middle under the finger. For example,
        // height 1010 and thickness 10 give a length of 1000. A touch at y 305 gives 300, so the
        // position is 0.7, and paneRects puts the splitter at 300 to 310, centred on 305.
        val touch = (if (isVertical) event.y else event.x) - splitterThickness / 2f
        // Touches beyond either end clamp to 0 or 1, which collapses one pane.
        return (1f - touch / length).coerceIn(0f, 1f)
    }

    companion object {
        private const val DEFAULT_SPLITTER_POSITION = 0.5f
    }
}
