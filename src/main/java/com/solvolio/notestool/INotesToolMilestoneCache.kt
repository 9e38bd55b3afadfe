package com.solvolio.notestool

import com.solvolio.digitallibrary.Milestone

/**
 * Keeps the milestones of text ranges of non-local resources that notes markup was loaded for.
 */
interface INotesToolMilestoneCache {
    fun cache(resourceId: String, version: String, offset: Int, length: Int, milestones: List<Milestone>)
}
