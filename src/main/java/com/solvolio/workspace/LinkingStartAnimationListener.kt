/*
 * When an animation starts, shows both the toggle-off badge and the toggle link badge for the
 * section at index in a worksheet row; the end of the animation is not handled.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.View

class LinkingStartAnimationListener(
    private val index: Int,
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val builder: AnimatorSet.Builder,
    private val set: AnimatorSet
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        holder.toggleOffLinkBadges[index].visibility = View.VISIBLE
        holder.toggleLinkBadges[index].visibility = View.VISIBLE
    }
}
