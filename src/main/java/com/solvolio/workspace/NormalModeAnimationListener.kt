/*
 * Listens to an animation that returns one section of a worksheet row to normal mode. At the start
 * it restores the normal controls, showing the link badge only if the section is linked. At the
 * end it clears that section's linking overlays.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.View
import com.solvolio.workspace.model.Worksheet

class NormalModeAnimationListener(
    private val isLinked: Boolean,
    private val index: Int,
    private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
    private val builder: AnimatorSet.Builder,
    private val set: AnimatorSet,
    private val worksheet: Worksheet
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        holder.linkBadges[index].visibility = if (isLinked) View.VISIBLE else View.GONE
        holder.removeSectionOneButton.visibility = View.VISIBLE
        // The second remove button shows only when the worksheet has two or more sections: 2
        // sections shows it, and 1 hides it.
        holder.removeSectionTwoButton.visibility =
            if (worksheet.sections.size > 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The split button uses the opposite test, so it shows for 0 or 1 sections. Exactly one of
        // the split button and the second remove button is visible.
        holder.splitWorksheetButton.visibility =
            if (worksheet.sections.size <= 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun onAnimationEnd(animation: Animator) {
        holder.toggleOffLinkBadges[index].visibility = View.GONE
        // Alpha is reset to 1 so the badges are fully opaque the next time they are shown,
        // whatever alpha the animation left.
        holder.toggleOffLinkBadges[index].alpha = 1f
        holder.toggleLinkBadges[index].visibility = View.GONE
        holder.toggleLinkBadges[index].alpha = 1f
        holder.sectionGradients[index].visibility = View.GONE
    }
}
