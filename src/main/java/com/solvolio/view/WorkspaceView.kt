/*
 * A layout that holds the workspace pager and joins shared enter and exit animations. It hooks the
 * start and end of the builder's base animator to switch its own visibility, its touch handling
 * and the WorkspaceControlService. It then lets each page that implements IWorkspaceAnimatingView
 * add its own animations. While disabled it swallows all touches, and its active state is saved
 * and restored with the view state.
 */
package com.solvolio.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.solvolio.animation.RangeAnimatorBuilder
import com.solvolio.animation.onAnimationEnd
import com.solvolio.animation.onAnimationStart
import com.solvolio.commonlogos.R
import com.solvolio.utility.PathInterpolatorCompatUtility
import com.solvolio.workspace.WorkspaceControlService

class WorkspaceView : ConstraintLayout, IWorkspaceAnimatingView {
    private lateinit var workspaceViewPager: ViewPager

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int)
            : super(context, attrs, defaultStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout must contain a child with this id, and both animation builders need it, so
        // they only work after inflation finishes.
        workspaceViewPager = findViewById(R.id.workspaceViewPager)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While disabled (during exits and bounces), every event is intercepted, so the children
        // get none.
        if (!isEnabled) {
            return true
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true also keeps a disabled view's touches from going on to its parent.
        if (!isEnabled) {
            return true
        }

        return super.onTouchEvent(event)
    }

    override fun buildEnterAnimation(builder: RangeAnimatorBuilder) {
        // The view appears and the control service is shown as the animation starts, but touches
        // only come back once the animation ends.
        builder.baseAnimator.onAnimationStart {
            visibility = View.VISIBLE
            WorkspaceControlService.get(context)?.show()
        }
        builder.baseAnimator.onAnimationEnd {
            isEnabled = true
        }

        // Only the pager's direct children that implement the interface add their animations.
        workspaceViewPager.childrenOfType(workspaceAnimatingViewClass).forEach {
            it.buildEnterAnimation(builder)
        }
    }

    override fun buildExitAnimation(builder: RangeAnimatorBuilder) {
        // Touches stop at once on exit, while the view stays visible until the end so the exit can
        // be seen.
        builder.baseAnimator.onAnimationStart {
            isEnabled = false
            WorkspaceControlService.get(context)?.hide()
        }
        builder.baseAnimator.onAnimationEnd {
            visibility = View.GONE
        }

        workspaceViewPager.childrenOfType(workspaceAnimatingViewClass).forEach {
            it.buildExitAnimation(builder)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState())
        // Visible is saved as active; restoring turns the flag back into both visibility and
        // enabled state.
        val isActive = visibility == View.VISIBLE
        bundle.putBoolean(ACTIVE, isActive)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val bundle = state
            super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE))
            // A bundle without the flag restores as active.
            val isActive = bundle.getBoolean(ACTIVE, true)
            if (isActive) {
                visibility = View.VISIBLE
                isEnabled = true
            } else {
                visibility = View.GONE
                isEnabled = false
            }
        }
    }

    fun animateBounce() {
        // The 0-to-1 animator only carries the start listener that disables touches; the scaling
        // comes from the four animators below.
        val animator = ValueAnimator.ofInt(0, 1)
        animator.onAnimationStart {
            isEnabled = false
        }

        // Total length is twice BOUNCE_DURATION, 800 ms: 400 ms down to 0.9 scale, then 400 ms
        // back up.
        val rangeAnimator = RangeAnimatorBuilder(animator, BOUNCE_DURATION * 2L)
        val scaleDownX = ObjectAnimator.ofFloat(this,
            View.SCALE_X,
            1f,
            ROOT_NOT_SCALED_DOWN_SCALE).setDuration(BOUNCE_DURATION.toLong())
        val scaleDownY = ObjectAnimator.ofFloat(this,
            View.SCALE_Y,
            1f,
            ROOT_NOT_SCALED_DOWN_SCALE).setDuration(BOUNCE_DURATION.toLong())
        val scaleUpX = ObjectAnimator.ofFloat(this,
            View.SCALE_X,
            ROOT_NOT_SCALED_DOWN_SCALE,
            1f).setDuration(BOUNCE_DURATION.toLong())
        val scaleUpY = ObjectAnimator.ofFloat(this,
            View.SCALE_Y,
            ROOT_NOT_SCALED_DOWN_SCALE,
            1f).setDuration(BOUNCE_DURATION.toLong())

        // Delaying the scale-up by one BOUNCE_DURATION makes it begin after the scale-down ends.
        scaleUpX.startDelay = BOUNCE_DURATION.toLong()
        scaleUpY.startDelay = BOUNCE_DURATION.toLong()

        rangeAnimator
            .with(scaleDownX, 0..50)
            .with(scaleDownY, 0..50)
            .with(scaleUpX, 50..100)
            .with(scaleUpY, 50..100)

        val bounceAnimation = rangeAnimator.build()
        // Touches come back only when the whole bounce has ended.
        bounceAnimation.onAnimationEnd {
            isEnabled = true
        }

        bounceAnimation.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        bounceAnimation.start()
    }

    companion object {
        private val workspaceAnimatingViewClass = IWorkspaceAnimatingView::class.java
        private const val BOUNCE_DURATION = 400
        private const val ROOT_NOT_SCALED_DOWN_SCALE = 0.9f
        private const val SUPER_STATE =
                "com.solvolio.view.WorkspaceView:SuperState"
        private const val ACTIVE = "com.solvolio.view.WorkspaceView:Active"
    }
}
