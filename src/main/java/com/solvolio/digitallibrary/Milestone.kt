package com.solvolio.digitallibrary

import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataTypeReference

/**
 * A milestone of a resource: the reference it marks (null when it could not be loaded), where it
 * starts and the text it covers.
 */
class Milestone(
    @JvmField val reference: IDataTypeReference?,
    @JvmField val position: LogosResourcePosition,
    @JvmField val range: LogosResourceTextRange
) {
    companion object {
        /**
         * The verses among the milestones' references, in the common Bible data type, each once.
         */
        @JvmStatic
        fun toCommunityNotesReferences(milestones: List<Milestone>?): List<IDataTypeReference> {
            val bibleDataType = CommonDataTypes.getInstance().bibleDataType
            return toReferences(milestones)
                .filterIsInstance<IBibleReference>()
                .mapNotNull { it.convertToBibleDataType(bibleDataType) }
                .distinct()
        }

        /**
         * The milestones' references, leaving out those that could not be loaded.
         */
        @JvmStatic
        fun toReferences(milestones: List<Milestone>?): List<IDataTypeReference> {
            return milestones?.mapNotNull { it.reference } ?: emptyList()
        }
    }
}
