package com.solvolio.workspace

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment

import com.solvolio.animation.onAnimationEnd
import com.solvolio.animation.onAnimationStart
import com.solvolio.navigation.Screen
import com.solvolio.utility.PathInterpolatorCompatUtility

/**
 * A fragment that can be animated in and animated out of view. The animation is either up/down if you set the [animateUpDown] property to true or
 * right/left if set to false.
 *
 * @property animateUpDown true if you want the animation to go up/down vs right/left.
 *
 * Note: Two default animations have been created as a starting point.
 */
open class WorkspaceAnimationFragment : Fragment() {

    var animateUpDown: Boolean = true
    private val defaultDuration : Long = 333 // Constant duration for animating in/out.
    private var visible: Boolean = false
    private var callback: () -> Unit = {}
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Event to provide the animation when this fragment comes into view. This can be overridden to
     * change the enter animation.
     *
     * @return Returns an animator that can be used to execute the enter animation for this fragment.
     */
    open fun createEnterAnimator(): Animator {

        // We need to lookup what to animate and where we start based on our animation type.
        val (property, startingPosition) =
            if (animateUpDown) {
                // Offsets are read when the animator is built, so the view must already be laid
                // out; before layout the height is 0 and nothing moves. For example, an 800px-tall
                // view starts at translationY 800 and slides to 0.
                Pair(View.TRANSLATION_Y, requireView().height.toFloat())
            } else {
                Pair(View.TRANSLATION_X, requireView().width.toFloat())
            }

        // Setup the animator to animate position from off-screen to the starting position for this fragment.
        val animator = ObjectAnimator
            .ofFloat(view, property, startingPosition, 0.0f)
            .apply {
                duration = defaultDuration
                interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            }

        // Setup the start action to reset the starting position and also make the view visible.
        return animator.onAnimationStart() {
            if (animateUpDown)
                view?.translationY = startingPosition
            else
                view?.translationX = startingPosition
            view?.visibility = View.VISIBLE
        }
    }

    /**
     * Event to provide the animation when this fragment moves from view. This can be overridden to
     * change the exit animation.
     *
     * @return Returns an animator that can be used to execute exit animation for this fragment.
     */
    open fun createExitAnimator(): Animator {

        // We need to lookup what to animate and how far we need to travel based on our animation type.
        val (property, endingPosition) =
            if (animateUpDown) {
                Pair(View.TRANSLATION_Y, requireView().height.toFloat())
            } else {
                Pair(View.TRANSLATION_X, requireView().width.toFloat())
            }

        // Setup the animator to animate position from the starting position to the ending one off-screen.
        val animator = ObjectAnimator
            .ofFloat(view, property, 0.0f, endingPosition)
            .apply {
                duration = defaultDuration
                interpolator = PathInterpolatorCompatUtility.createElegantLeave()
            }

        // Setup the end action to not be visible when animation is complete.
        return animator.onAnimationEnd() {
            // GONE rather than only off-screen, so the hidden view takes no layout space once the
            // exit ends.
            view?.visibility = View.GONE
        }
    }

    /**
     * Event to initialize the position of the view. This will only be called when savedInstanceState is null otherwise the view is already in the correct position.
     *
     * @param view The view that needs to be initialized.
     * @param savedInstanceState The state saved if another instance of this fragment has been created.
     */
    open fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {

        // If we are restoring state data this would have been handled for us but if not we
        // need to make sure we start off-screen as the animations expect this to be true.
        if (savedInstanceState == null) {

            // Set the main window starting position on screen based on the type of animation we are doing.
            if (animateUpDown) {

                // Note: We are using the height of the main fragment screen as a starting point.
                view.translationY = view.height.toFloat()
            } else {

                // Note: We are using the width of the main fragment screen as a starting point.
                view.translationX = view.width.toFloat()
            }
        }
    }

    /**
     * On a restore, this fragment is kept only if its "Screen" argument is named WorkspaceScreen
     * or WorkspaceEditorScreen. It is also kept if that argument is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the screen is rotated Android will automatically try to restore us in our most recent state but
        // our animation state is transient so lets only restore if we were our original Screen.
        if (savedInstanceState != null) {

            // Get the Screen parcel, to determine who created us.
            val screenParcel =
                arguments?.getParcelable<Screen>("Screen")

            // If we aren't one of the original screens then remove us we don't belong.
            if (screenParcel != null && !hashSetOf("WorkspaceScreen", "WorkspaceEditorScreen").contains(screenParcel.name))
                // commitAllowingStateLoss does not throw if the manager's state has already been
                // saved.
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When we know the view layout has been completed we will finalize the view position.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // This runs after layout, so width and height are real when initializeViewPosition
            // uses them. The enter animator relies on this too.
            override fun onGlobalLayout() {

                // Remove ourselves once finalized to avoid calling again later.
                view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)

                // Next step is to finalize the position of the view (if necessary).
                initializeViewPosition(view, savedInstanceState)

                // Now we are visible make sure any callbacks are run.
                visible = true

                // Call any queued up callback function.
                val firstTimeCallback = callback
                // Cleared before invoking, so the queued callback runs exactly once even if it
                // calls onVisible again. At that point it runs immediately because visible is
                // already true.
                callback = {}
                firstTimeCallback()
            }
        }.also { layoutListener ->
            view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    /**
     * After this, onVisible queues callbacks again until the next view finishes its first layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // We are no longer visible.
        visible = false
    }

    /**
     * This will execute the callback as soon as we are visible. If already visible we will
     * execute immediately.
     *
     * @param newCallback The next callback to execute. The prior callback will be dropped if we
     *        have not gone visible yet.
     */
    fun onVisible(newCallback: () -> Unit) {

        // Are we already visible?
        if (visible) {
            // Yes run immediately.
            newCallback()
        } else {
            // No queue up the callback for later. Note this will overwrite any prior callback.
            callback = newCallback
        }
    }
 }
