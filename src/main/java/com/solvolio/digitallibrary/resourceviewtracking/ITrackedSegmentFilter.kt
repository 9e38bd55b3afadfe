package com.solvolio.digitallibrary.resourceviewtracking

/** Takes note of the parts of one resource that the user has read. */
interface ITrackedSegmentFilter {
    fun markSegmentAsRead(segment: TrackedSegmentInfo)
}
