package com.solvolio.notestool

import com.solvolio.digitallibrary.Milestone

/**
 * Keeps in memory the milestones of the text ranges notes markup was loaded for, per resource and version;
 * a range cached again replaces the earlier entry.
 */
class NotesToolMilestoneCache : INotesToolMilestoneCache {
    private data class RangeKey(val resourceId: String, val version: String, val offset: Int, val length: Int)

    private val milestonesByRange = LinkedHashMap<RangeKey, List<Milestone>>()

    @Synchronized
    override fun cache(resourceId: String, version: String, offset: Int, length: Int, milestones: List<Milestone>) {
        val key = RangeKey(resourceId, version, offset, length)
        milestonesByRange.remove(key)
        milestonesByRange[key] = milestones.toList()
        while (milestonesByRange.size > MAX_RANGES) {
            milestonesByRange.remove(milestonesByRange.keys.first())
        }
    }

    private companion object {
        const val MAX_RANGES = 200
    }
}
