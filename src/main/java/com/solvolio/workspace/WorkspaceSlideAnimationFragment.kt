/*
 * Base fragment that offers slide-in animators and a way to run code once the view has been laid
 * out. onViewCreated registers a one-time global-layout listener. On the first layout it sets the
 * start position, marks the fragment visible and runs any pending callback. onVisible runs its
 * callback at once if the view is already visible, and otherwise stores it for that first layout.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.solvolio.animation.onAnimationStart
import com.solvolio.utility.PathInterpolatorCompatUtility

open class WorkspaceSlideAnimationFragment : Fragment() {
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Animation length in milliseconds.
     */
    private val defaultDuration = 333L

    private var visible = false
    private var callback: () -> Unit = {}

    open fun slideLeftAnimator(): Animator {
        // Slides in from one view width to the right, for example from 1080 to 0 for a view 1080
        // pixels wide. The start action clears any vertical offset and shows the view, so a view
        // parked below by initializeViewPosition appears.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, requireView().width.toFloat(), 0f).apply {
            duration = defaultDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        }.onAnimationStart {
            view?.translationY = 0f
            view?.visibility = View.VISIBLE
        }
    }

    open fun slideRightAnimator(): Animator {
        // Mirror of slideLeftAnimator: starts one width to the left.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -requireView().width.toFloat(), 0f).apply {
            duration = defaultDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        }.onAnimationStart {
            view?.translationY = 0f
            view?.visibility = View.VISIBLE
        }
    }

    open fun createEnterAnimator(): Animator {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, requireView().height.toFloat(), 0f).apply {
            // With zero duration the view jumps to its final place: the start action moves it down
            // by its height, then the animator sets translationY to 0.
            duration = 0
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        }.onAnimationStart {
            view?.translationY = view?.height?.toFloat() ?: 0f
            view?.visibility = View.VISIBLE
        }
    }

    /**
     * Called from the layout listener, when the height is measured. Before layout the height would
     * be 0 and the view would not move. After a restore the current position is kept.
     */
    open fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            // Move the view down by its own height, below its visible position
            view.translationY = view.height.toFloat()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // The listener removes itself first, so it runs only once per view.
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)

            initializeViewPosition(view, savedInstanceState)

            visible = true

            // The pending callback is cleared before it runs, so it cannot run a second time.
            val oldCallback = callback
            callback = {}
            oldCallback()
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // After the view is destroyed, new onVisible calls are stored until the next view is laid
        // out.
        visible = false
    }

    fun onVisible(newCallback: () -> Unit) {
        if (visible) {
            newCallback()
        } else {
            // Only one callback can wait; a second call before layout replaces the first.
            callback = newCallback
        }
    }
}
