/*
 * Picks which reading in a plan's session to open next, based on the saved last position in the
 * plan's first resource. calculateNextReadingIndex looks up the session through the reading plan
 * manager. findCurrentReading then scans that session's readings, under a lock on the resource id,
 * for one whose text range contains the position. With no saved position, or no reading containing
 * it, the first reading is chosen.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.architecture.SinaiLock
import com.solvolio.digitallibrary.JavaOpenResourceHelper
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.SessionInfo

internal object NextReadingCalculator {
    /**
     * Both services are fetched once, when the object is first initialized, and are shared by
     * every call.
     */
    val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()
    val resourceHelper: JavaOpenResourceHelper = CommonLogosServices.getOpenResourceHelper()

    /**
     * Returns null when sessionIndex has no session or the session has no readings. Otherwise it
     * returns an index into that session's readings: the first one when the plan's first resource
     * has no saved last position.
     */
    fun calculateNextReadingIndex(readingPlanId: String, sessionIndex: Int): Int? {
        // Pairs the first resource with its saved last position; this is null if the plan has no
        // resources or nothing was saved.
        val lastReadingPosition = firstResource(readingPlanId)?.let { resource ->
            ReadingPlanResourcePresenter.preferencesManager.getLastPosition(resource)?.let { lastPosition -> resource to lastPosition }
        }
        return when {
            lastReadingPosition != null -> {
                val session = getSession(readingPlanId, sessionIndex)
                session?.let {
                    findCurrentReading(
                        readings = it.readings,
                        resource = lastReadingPosition.first,
                        lastReadingPosition = lastReadingPosition.second
                    )
                }
            }
            else -> {
                getSession(readingPlanId, sessionIndex)?.readings?.let { if (it.isEmpty()) null else 0 }
            }
        }
    }

    private fun findCurrentReading(
        readings: List<ReadingInfo>,
        resource: Resource,
        lastReadingPosition: ResourcePosition
    ): Int? {
        // The lock on the resource id covers every text-range load, and use releases it when the
        // block ends, including when it ends with an exception.
        return SinaiLock.lock(resource.resourceId).use {
            var result: Int? = null
            readings.forEachIndexed { index, reading ->
                if (result == null && reading.resourceId == resource.resourceId) {
                    val textRange = resource.loadTextRangeFromString(reading.textRange) as? LogosResourceTextRange
                    // Both bounds are inclusive. A range at offset 100 with length 20 matches
                    // positions 100 through 120, so a position on the shared edge of two adjacent
                    // readings picks the earlier one.
                    if (textRange != null
                        && lastReadingPosition.indexedOffset >= textRange.indexedOffset
                        && lastReadingPosition.indexedOffset <= textRange.indexedOffset + textRange.indexedLength
                    ) {
                        result = index
                    }
                }
            }

            // No reading contains the last position: fall back to the first reading
            if (result == null && readings.isNotEmpty()) {
                result = 0
            }

            result
        }
    }

    /**
     * Opens every resource id of the plan before taking the first one; returns null when the plan
     * lists none.
     */
    private fun firstResource(readingPlanId: String) =
        readingPlanManager.getResourceIdsForReadingPlan(readingPlanId).map { resourceId -> resourceHelper.openResource(resourceId) }
            .firstOrNull()

    /**
     * Null when there is no session list or the index is out of range, negative indexes included.
     */
    private fun getSession(readingPlanId: String, sessionIndex: Int): SessionInfo? =
        readingPlanManager.getSessions(readingPlanId)?.getOrNull(sessionIndex)
}
