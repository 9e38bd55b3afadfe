package com.solvolio.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator

/**
 * Builder for an animator that allows chaining other animators to be run in a range of the primary's animation.
 */
class RangeAnimatorBuilder(val baseAnimator: Animator, duration: Long) {
    /**
     * The 0-to-1 int animator only supplies a timeline for others to attach to.
     */
    constructor(duration: Long) : this(ValueAnimator.ofInt(0, 1), duration)

    private var built = false
    private val set = AnimatorSet()

    init {
        baseAnimator.duration = duration
    }

    private val builder = set.play(baseAnimator)

    /**
     * @param animator the animator to run within the range of the primary.
     * @param range the range, in 0-100 percentage, that the animator will start and end.
     */
    fun with(animator: Animator, range: IntRange): RangeAnimatorBuilder {
        require(range.first >= 0) { "Range first must be greater than or equal to 0" }
        require(range.first <= 100) { "Range first must be less than or equal to 100" }
        require(range.last >= 0) { "Range last must be greater than or equal to 0" }
        require(range.last <= 100) { "Range last must be less than or equal to 100" }
        require(range.last >= range.first) { "Range last must be greater than range first" }

        if (built) throw IllegalStateException("Build already called")

        // Scales the base duration by percent with integer division; e.g. 1000 ms and 20..50 give
        // delay 200 and duration 300.
        val start = baseAnimator.duration * range.first.toLong() / 100L
        val duration = baseAnimator.duration * range.last.toLong() / 100L - start
        animator
            .also { it.startDelay = start }
            .also { it.duration = duration }
        // Starts together with the base animator; the start delay positions it in the range.
        builder.with(animator)
        return this
    }

    /**
     * Finalizes the builder and returns the AnimatorSet.
     */
    fun build(): AnimatorSet {
        if (built) throw IllegalStateException("Build already called")
        // Any later with() or build() call throws.
        built = true
        return set
    }
}
