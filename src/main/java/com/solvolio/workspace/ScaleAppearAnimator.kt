/*
 * Animates RecyclerView item changes in three phases. The animate calls only queue holders, and
 * runPendingAnimations plays the queued work and then clears all three lists. Removed items slide
 * up by their own height while fading out. Moved items slide horizontally back into place, delayed
 * when removals are shown. Added items grow from zero scale and fade in after a start delay.
 * Change animations, ending animations and the running check are disabled, so each item is
 * finished only through the dispatch calls in the animators' end actions.
 */
package com.solvolio.workspace

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.animation.doOnEnd
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.utility.PathInterpolatorCompatUtility

class ScaleAppearAnimator : DefaultItemAnimator() {

    /**
     * Holders queued since the last runPendingAnimations call. All three lists are emptied at the
     * end of that call.
     */
    private val pendingAdds = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()
    private val pendingRemoves = ArrayList<RecyclerView.ViewHolder>()

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean
    {
        pendingRemoves.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean
    {
        pendingAdds.add(holder)
        return true
    }

    /**
     * Handles horizontal movement only; fromY and toY are stored but not animated. For example,
     * fromX 0, translationX 0 and toX 200 gives deltaX 200. The view is shifted to -200 so it
     * still appears at its old spot, and runPendingAnimations then animates translationX back to
     * 0.
     */
    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean
    {
        val view = holder.itemView
        val startX = fromX + view.translationX.toInt()
        var result = false

        // endAnimation is overridden as a no-op, so this call does not stop animations already in
        // progress.
        endAnimation(holder)
        val deltaX = toX - startX
        if (deltaX != 0) {
            view.translationX = -deltaX.toFloat()
            // Raising elevation draws the moving card above its neighbours during the slide.
            ViewCompat.setElevation(view, 1f)
            result = true
        } else {
            // With no horizontal change there is nothing to animate, so the move is reported
            // finished at once. The entry is still queued below.
            dispatchMoveFinished(holder)
        }

        pendingMoves.add(MoveInfo(holder, startX, fromY, toX, toY))
        return result
    }

    override fun isRunning(): Boolean = false

    override fun runPendingAnimations()
    {
        // moveDelay stays false only when removals are queued and every one of them is already
        // invisible. With no removals, or with at least one removal that animates, moves wait
        // DELAY_MOVE.
        var moveDelay = pendingRemoves.size == 0

        for (holder in pendingRemoves) {
            val view = holder.itemView

            // A fully transparent view has nothing to show, so it is reported removed without
            // animating.
            if (view.alpha == 0f) { dispatchRemoveFinished(holder); continue }
            moveDelay = true

            // Slides the view upward by its full height from wherever it currently sits.
            val slideOut = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.translationY, view.translationY - view.height)
            slideOut.interpolator = PathInterpolatorCompatUtility.createElegantMove()
            slideOut.duration = DURATION_REMOVE
            val fadeOut = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 1f, 0f)
            fadeOut.interpolator = PathInterpolatorCompatUtility.createElegantMove()
            // The fade starts 50 ms in and lasts 375 − 50 = 325 ms, so it ends together with the
            // 375 ms slide.
            fadeOut.duration = DURATION_REMOVE_ALPHA
            fadeOut.startDelay = DELAY_REMOVE_ALPHA

            val animationSet = AnimatorSet()
            animationSet.play(slideOut).with(fadeOut)
            // The recycler keeps drawing a removed card until told it is gone; it may be reused, so it is put back in place.
            animationSet.doOnEnd { view.alpha = 1f; view.translationY = 0f; dispatchRemoveFinished(holder) }
            animationSet.start()
        }

        for (move in pendingMoves) {
            val view = move.holder.itemView
            if (move.toX - move.fromX != 0 ) {
                // ViewCompat.animate works on the view's single property animator. The duration,
                // delay and interpolator set through the second call below therefore apply to this
                // translation as well.
                ViewCompat.animate(view).translationX(0f).withEndAction { dispatchMoveFinished(move.holder) }
            }

            val animation = ViewCompat.animate(view)
            animation.duration = DURATION_MOVE
            if (moveDelay) {
                animation.startDelay = DELAY_MOVE
            }
            animation.interpolator = PathInterpolatorCompatUtility.createElegantLeave()
            animation.start()
        }

        for (holder in pendingAdds) {
            val view = holder.itemView
            // Hides the view during the set's 275 ms start delay, so it does not flash at full
            // size before scaling in.
            view.alpha = 0f

            val scaleHorizontal = ObjectAnimator.ofFloat(holder.itemView, View.SCALE_X, 0f, 1f)
            scaleHorizontal.interpolator = PathInterpolatorCompatUtility.createElegantMove()
            scaleHorizontal.duration = DURATION_ADD_SCALE.toLong()
            val scaleVertical = ObjectAnimator.ofFloat(holder.itemView, View.SCALE_Y, 0f, 1f)
            scaleVertical.interpolator = PathInterpolatorCompatUtility.createElegantMove()
            scaleVertical.duration = DURATION_ADD_SCALE.toLong()
            val fadeIn = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 0f, 1f)
            fadeIn.interpolator = PathInterpolatorCompatUtility.createElegantMove()
            fadeIn.duration = DURATION_ADD_ALPHA
            fadeIn.startDelay = DELAY_ADD_ALPHA

            val animationSet = AnimatorSet()
            // Timed from when start is called: the scale runs from 275 to 691 ms, and the fade
            // runs from 350 to 742 ms.
            animationSet.play(scaleHorizontal).with(scaleVertical).with(fadeIn)
            animationSet.startDelay = DELAY_ADD
            animationSet.doOnEnd { dispatchAddFinished(holder) }
            animationSet.start()
        }

        // The queues are cleared only after every animator has been started. Holders queued later
        // belong to the next call.
        pendingAdds.clear()
        pendingRemoves.clear()
        pendingMoves.clear()
    }

    /**
     * Returns false and queues nothing, so changed items get no animation from this class.
     */
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean
    {
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder)
    {
        // Intentionally does nothing.
    }

    override fun endAnimations()
    {
        // Intentionally does nothing.
    }

    /**
     * fromX holds the start position including any earlier translation, not the raw layout x
     * passed to animateMove.
     */
    data class MoveInfo(val holder: RecyclerView.ViewHolder, val fromX: Int, val fromY: Int, val toX: Int, val toY: Int)

    companion object {
        private const val DELAY_ADD = 275L
        private const val DELAY_ADD_ALPHA = 75L
        private const val DELAY_REMOVE_ALPHA = 50L
        private const val DELAY_MOVE = 250L
        /**
         * An Int, unlike the other constants, so it is converted with toLong where it is used.
         */
        private const val DURATION_ADD_SCALE = 416
        private const val DURATION_ADD_ALPHA = 392L
        private const val DURATION_REMOVE = 375L
        private const val DURATION_REMOVE_ALPHA = DURATION_REMOVE - DELAY_REMOVE_ALPHA
        private const val DURATION_MOVE = 375L
    }
}
