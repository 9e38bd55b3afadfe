/*
 * Registers lambda callbacks for an animator's end or start through a listener adapter that
 * overrides only that one event; both functions return the receiver so calls can be chained.
 */
package com.solvolio.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Attaches an [onAnimationEnd] listener to animator.
 */
fun Animator.onAnimationEnd(callback: (animator: Animator) -> Unit): Animator {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback.invoke(animation)
        }
    })
    // Returning the receiver lets a caller chain calls, such as onAnimationStart followed by
    // onAnimationEnd.
    return this
}

/**
 * Attaches an [onAnimationStart] listener to animator.
 */
fun Animator.onAnimationStart(callback: (animator: Animator) -> Unit): Animator {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            callback.invoke(animation)
        }
    })
    return this
}
