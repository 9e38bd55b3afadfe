package com.solvolio.commonlogos.communitynotes

import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.VisualFilter

/**
 * Marks the passages that have community notes. The app has no community notes client, so there is
 * nothing to mark and the filter adds no markup.
 */
class CommunityNotesVisualFilter : VisualFilter() {
    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
    }
}
