/*
 * A ViewPager whose swiping can be switched off or limited to single-finger or two-finger
 * gestures. Both touch methods pass an event to ViewPager only when the mode allows its pointer
 * count and no resource is handling a swipe-drag selection. They rewrite pointer-down and
 * pointer-up actions so that a second finger starts and ends a gesture for the pager.
 * setPagingMode must run before the first touch, because pagingMode has no default.
 */
package com.solvolio.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.solvolio.commonlogos.resourcedisplay.SwipeDragSelection

class WorkspaceViewPager : ViewPager, IWorkspaceViewPager {
    private var pagingEnabled : Boolean = true

    private lateinit var pagingMode : PagingMode

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun enablePaging(){
        pagingEnabled = true
    }

    override fun disablePaging(){
        pagingEnabled = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var consumed = false
        val onLongPressSelectionActive = SwipeDragSelection.get(context)?.touchDragSelectionHandledByResource ?: false
        // TWO_FINGERS mode lets through only events with exactly two pointers, so the first
        // finger's own ACTION_DOWN is ignored.
        if ((pagingMode == PagingMode.SINGLE_FINGER || event.pointerCount == 2) && !onLongPressSelectionActive) {
            val action = event.action
            val actionNoPointerIndex = action and MotionEvent.ACTION_MASK
            try {
                when (actionNoPointerIndex) {
                    // A lifted extra finger is passed on as the end of the gesture
                    MotionEvent.ACTION_POINTER_UP -> {
                        // The clone keeps the first pointer's position and is recycled after use;
                        // a pointer-up still counts two pointers, so in two-finger mode this ends
                        // the pager's drag.
                        val clonedEvent = MotionEvent.obtain(event.downTime, event.eventTime, MotionEvent.ACTION_UP, event.x, event.y, event.metaState)
                        consumed = try { super.onTouchEvent(clonedEvent) } finally { clonedEvent.recycle() }
                    }
                    else -> consumed = super.onTouchEvent(event)
                }
                if (!consumed) {
                    // If neither the rewritten call nor the plain call consumed the event, the
                    // original event is tried once more.
                    consumed = super.onTouchEvent(event)
                }
            } catch (e: IllegalArgumentException) {
                // The event is then reported as not consumed.
                Log.i(LOG_TAG, "Fingers released in opposite order than initially put down")
            }
        }
        return consumed
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // With paging off, the pager never intercepts, which leaves gestures to its pages.
        if (!pagingEnabled){
            return false
        }
        var consumed = false
        val onLongPressSelectionActive = SwipeDragSelection.get(context)?.touchDragSelectionHandledByResource ?: false
        if ((pagingMode == PagingMode.SINGLE_FINGER || event.pointerCount == 2) && !onLongPressSelectionActive) {
            val action = event.action
            val actionNoPointerIndex = action and MotionEvent.ACTION_MASK
            try {
                when(actionNoPointerIndex) {
                    // An added finger is passed on as the start of a gesture
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // Example in two-finger mode: the second finger's pointer-down has two
                        // pointers and becomes an ACTION_DOWN, so the pager starts tracking from
                        // that moment.
                        val clonedEvent = MotionEvent.obtain(event.downTime, event.eventTime, MotionEvent.ACTION_DOWN, event.x, event.y, event.metaState)
                        consumed = try { super.onInterceptTouchEvent(clonedEvent) } finally { clonedEvent.recycle() }
                    }
                    else -> consumed = super.onInterceptTouchEvent(event)
                }
                if (!consumed) {
                    consumed = super.onInterceptTouchEvent(event)
                }
            } catch (e: IllegalArgumentException) {
                Log.i(LOG_TAG, "Fingers released in opposite order than initially put down")
            }
        }
        return consumed
    }

    fun setPagingMode(mode: PagingMode){
        this.pagingMode = mode
    }

    enum class PagingMode{
        SINGLE_FINGER,
        TWO_FINGERS
    }

    companion object {
        private const val LOG_TAG = "WorkspaceViewPager"
    }
}
