package com.solvolio.notestool

import com.lansavio.notesapi.v1.models.NoteAnchorDto

object NoteAnchorUtility {
    /**
     * @param anchors Note anchor list
     * @return true if the given anchor list is null or empty, or has at least one anchor without a 'workflow', 'wikipedia', or 'extra' section. Returns false otherwise.
     */
    fun containsSupported(anchors: List<NoteAnchorDto>?): Boolean {
        // Null or empty counts as supported. For example, [workflow anchor] gives false, while
        // [workflow anchor, plain anchor] gives true.
        if (!anchors.isNullOrEmpty() && filterOutUnsupportedAnchors(anchors).isNullOrEmpty()) {
            return false
        }

        return true
    }

    /**
     * Filters out anchors with 'workflow', 'wikipedia', or 'extra' section, and drop those.
     * @param anchors Note anchor list
     * @return List of anchor that does not contain 'workflow', 'wikipedia' or 'extra' sections
     */
    fun filterOutUnsupportedAnchors(anchors: List<NoteAnchorDto>?): List<NoteAnchorDto>? {
        // Keeps only anchors that have none of the three sections, in their original order. Null
        // input gives null.
        return anchors?.filter { it.workflow == null && it.wikipedia == null && it.extra == null }
    }
}
