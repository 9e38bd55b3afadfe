package com.solvolio.digitallibrary

import com.solvolio.datatypes.IDataTypeReference

/**
 * Finds where a resource's milestones (references of its data types) and headwords are.
 */
abstract class ResourceMilestoneIndex {
    /**
     * The names of the data types the resource has milestones of.
     */
    abstract val dataTypeNames: List<String>

    abstract fun getMilestonesInRange(dataTypeName: String, indexedOffset: Int, indexedLength: Int): List<Milestone>

    /**
     * The text of the milestone for the reference; with allowFallback a nearby milestone when the
     * resource lacks that one.
     */
    abstract fun getMilestoneTextRange(dataTypeReference: IDataTypeReference, allowFallback: Boolean): ResourceTextRange?

    @Throws(ResourcePositionLoadException::class)
    abstract fun getMilestonesAtPosition(position: ResourcePosition): List<Milestone>

    abstract fun getTextRangeFromHeadword(headword: String, language: String?): ResourceTextRange?

    abstract fun getHeadwordOffsetsMatching(headwordPattern: String, language: String?, limit: Int): List<HeadwordOffset>
}
