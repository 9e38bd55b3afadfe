package com.solvolio.view

import com.solvolio.animation.RangeAnimatorBuilder

/**
 * A view that adds its own animators to the workspace's enter and exit animations.
 */
interface IWorkspaceAnimatingView {
    fun buildEnterAnimation(builder: RangeAnimatorBuilder)

    fun buildExitAnimation(builder: RangeAnimatorBuilder)
}
