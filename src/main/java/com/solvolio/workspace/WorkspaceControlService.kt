package com.solvolio.workspace

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.solvolio.animation.onAnimationEnd
import com.solvolio.architecture.Subscription
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.view.IWorkspaceViewPager
import kotlin.math.roundToInt

/**
 * Slides the workspace's top and bottom controls out and back in: a single tap toggles them,
 * scrolling content forward hides them and scrolling back shows them. Each change is broadcast
 * locally, first as ANIMATING_CONTROLS and, when the slide ends, as SHOWING_CONTROLS_CHANGED.
 */
class WorkspaceControlService : WorkspaceControlServiceBase() {
    private var controlsShowing = true

    /**
     * 1 when the controls are fully in, 0 when fully out.
     */
    private var shownFraction = 1f
    private var animator: ValueAnimator? = null
    private val topControls = ArrayList<View>()
    private val bottomControls = ArrayList<View>()
    private var pager: ViewPager? = null

    fun showingControls(): Boolean = controlsShowing

    fun show() {
        setControlsShowing(true)
    }

    fun hide() {
        setControlsShowing(false)
    }

    override fun sendSingleTap() {
        setControlsShowing(!controlsShowing)
    }

    override fun sendVerticalScrollEvent(distance: Int) {
        if (distance > 0) {
            hide()
        } else if (distance < 0) {
            show()
        }
    }

    fun enablePaging() {
        (pager as? IWorkspaceViewPager)?.enablePaging()
    }

    fun disablePaging() {
        (pager as? IWorkspaceViewPager)?.disablePaging()
    }

    fun attachPager(pager: ViewPager): Subscription {
        this.pager = pager
        return object : Subscription {
            override fun unsubscribe() {
                if (this@WorkspaceControlService.pager === pager) {
                    this@WorkspaceControlService.pager = null
                }
            }
        }
    }

    /**
     * The view slides up out of sight while the controls are hidden.
     */
    fun attachTopControl(view: View): Subscription = attachControl(topControls, view)

    /**
     * The view slides down out of sight while the controls are hidden.
     */
    fun attachBottomControl(view: View): Subscription = attachControl(bottomControls, view)

    fun saveState(outState: Bundle) {
        outState.putBoolean(STATE_SHOWING_CONTROLS, controlsShowing)
    }

    fun restoreState(savedInstanceState: Bundle) {
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        controlsShowing = savedInstanceState.getBoolean(STATE_SHOWING_CONTROLS, true)
        applyShownFraction(if (controlsShowing) 1f else 0f)
    }

    /**
     * Detaching puts the view back in place, so it stays visible whatever the controls do.
     */
    private fun attachControl(controls: MutableList<View>, view: View): Subscription {
        val isTop = controls === topControls
        controls.add(view)
        applyShownFraction(view, isTop)
        // a view not laid out yet has no height, so its offset is applied again after layout
        view.post {
            if (controls.contains(view)) {
                applyShownFraction(view, isTop)
            }
        }
        return object : Subscription {
            override fun unsubscribe() {
                controls.remove(view)
                view.translationY = 0f
            }
        }
    }

    private fun setControlsShowing(showing: Boolean) {
        if (controlsShowing == showing) {
            return
        }
        controlsShowing = showing
        sendBroadcast(ANIMATING_CONTROLS, EXTRA_ANIMATING_TO_SHOW_CONTROLS, showing)

        animator?.removeAllListeners()
        animator?.cancel()
        val newAnimator = ValueAnimator.ofFloat(shownFraction, if (showing) 1f else 0f)
        newAnimator.duration = ANIMATION_DURATION
        newAnimator.addUpdateListener { applyShownFraction(it.animatedValue as Float) }
        newAnimator.onAnimationEnd { sendBroadcast(SHOWING_CONTROLS_CHANGED, EXTRA_SHOWING_CONTROLS, showing) }
        animator = newAnimator
        newAnimator.start()
    }

    private fun applyShownFraction(fraction: Float) {
        shownFraction = fraction
        topControls.forEach { applyShownFraction(it, true) }
        bottomControls.forEach { applyShownFraction(it, false) }
    }

    private fun applyShownFraction(view: View, isTop: Boolean) {
        val offset = (1f - shownFraction) * view.height
        view.translationY = if (isTop) -offset else offset
    }

    private fun sendBroadcast(action: String, extra: String, value: Boolean) {
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .sendBroadcast(Intent(action).putExtra(extra, value))
    }

    /**
     * Watches touches for taps and scrolls without consuming them, so the view still scrolls and
     * clicks as usual.
     */
    private class ControlTouchListener(
        context: Context,
        private val shouldSendSingleTap: () -> Boolean,
        private val onSingleTap: () -> Unit,
        private val sendScroll: Boolean
    ) : View.OnTouchListener {
        private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (sendScroll) {
                    WorkspaceControlService.get(context)?.sendVerticalScrollEvent(distanceY.roundToInt())
                }
                return false
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (shouldSendSingleTap()) {
                    WorkspaceControlService.get(context)?.sendSingleTap()
                    onSingleTap()
                }
                return false
            }
        })

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(event)
            return false
        }
    }

    companion object {
        private const val SHOWING_CONTROLS_CHANGED = "WorkspaceControlService.SHOWING_CONTROLS_CHANGED"
        private const val EXTRA_SHOWING_CONTROLS = "WorkspaceControlService.EXTRA_SHOWING_CONTROLS"
        private const val ANIMATING_CONTROLS = "WorkspaceControlService.ANIMATING_CONTROLS"
        private const val EXTRA_ANIMATING_TO_SHOW_CONTROLS = "WorkspaceControlService.EXTRA_ANIMATING_TO_SHOW_CONTROLS"
        private const val STATE_SHOWING_CONTROLS = "WorkspaceControlService.ShowingControls"
        private const val ANIMATION_DURATION = 250L

        /**
         * The activity's service, or null when the context has none.
         */
        @SuppressLint("WrongConstant")
        fun get(context: Context?): WorkspaceControlService? =
            context?.getSystemService("WorkspaceControlService") as? WorkspaceControlService

        /**
         * Single taps toggle the controls when sendSingleTap is true; scrolls hide or show them
         * when sendScroll is true.
         */
        fun createTouchListener(context: Context, sendSingleTap: Boolean, sendScroll: Boolean): View.OnTouchListener =
            ControlTouchListener(context, { sendSingleTap }, {}, sendScroll)

        /**
         * Scrolls hide or show the controls; a single tap toggles them and then runs onSingleTap,
         * when shouldSendSingleTap says so at the time of the tap.
         */
        fun createTouchListener(context: Context, shouldSendSingleTap: () -> Boolean, onSingleTap: () -> Unit): View.OnTouchListener =
            ControlTouchListener(context, shouldSendSingleTap, onSingleTap, true)
    }
}
