/*
 * Listens to an animation that puts one section of a worksheet row into linking mode; index
 * selects that section in the holder's per-section view lists.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.View

class LinkingAnimationListener(
    private val index: Int,
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val builder: AnimatorSet.Builder,
    private val set: AnimatorSet
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        holder.toggleOffLinkBadges[index].visibility = View.VISIBLE
        holder.sectionGradients[index].visibility = View.VISIBLE
    }

    /**
     * When the animation ends, this section's link badge is hidden, and so are the row's remove
     * and split buttons, whatever the index.
     */
    override fun onAnimationEnd(animation: Animator) {
        holder.linkBadges[index].visibility = View.GONE
        holder.removeSectionOneButton.visibility = View.GONE
        holder.removeSectionTwoButton.visibility = View.GONE
        holder.splitWorksheetButton.visibility = View.GONE
    }
}
