package com.solvolio.digitallibrary.resourceviewtracking

import android.content.Context
import android.os.Handler
import com.fasterxml.jackson.core.type.TypeReference
import com.google.common.collect.Range
import com.solvolio.utility.JsonUtility

/**
 * Keeps which parts of each resource version the user has read: a sorted list of [start, end) stretches
 * of indexed text, kept as JSON in the "ResourceViewTracking" preferences under "resource id/version".
 */
class ResourceViewTrackingManager(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("ResourceViewTracking", Context.MODE_PRIVATE)

    /**
     * A filter for the resource: segments are clipped to the scrollable content range and merged with the
     * parts already read; they are saved a little later on the handler's thread (at once without one).
     */
    fun getFilterForResource(resourceId: String, version: String?, contentRange: Range<Int>, handler: Handler?): ITrackedSegmentFilter =
        SegmentFilter("$resourceId/${version ?: ""}", contentRange, handler)

    private fun loadSegments(key: String): MutableList<IntArray> =
        JsonUtility.fromJson(preferences.getString(key, null), object : TypeReference<MutableList<IntArray>>() {}) ?: mutableListOf()

    private fun saveSegments(key: String, segments: List<IntArray>) {
        preferences.edit().putString(key, JsonUtility.toJson(segments)).apply()
    }

    private inner class SegmentFilter(
        private val key: String,
        private val contentRange: Range<Int>,
        private val handler: Handler?
    ) : ITrackedSegmentFilter {
        private val segments: MutableList<IntArray> = loadSegments(key)
        private val save = Runnable { synchronized(segments) { saveSegments(key, segments.toList()) } }

        override fun markSegmentAsRead(segment: TrackedSegmentInfo) {
            val start = maxOf(segment.offset, contentRange.lowerEndpoint())
            val end = minOf(segment.offset + segment.length, contentRange.upperEndpoint())
            if (end <= start) {
                return
            }
            synchronized(segments) {
                var mergedStart = start
                var mergedEnd = end
                val iterator = segments.iterator()
                while (iterator.hasNext()) {
                    val existing = iterator.next()
                    if (existing[0] <= mergedEnd && existing[1] >= mergedStart) {
                        mergedStart = minOf(mergedStart, existing[0])
                        mergedEnd = maxOf(mergedEnd, existing[1])
                        iterator.remove()
                    }
                }
                segments.add(intArrayOf(mergedStart, mergedEnd))
                segments.sortBy { it[0] }
            }
            if (handler != null) {
                handler.removeCallbacks(save)
                handler.postDelayed(save, SAVE_DELAY_MILLISECONDS)
            } else {
                save.run()
            }
        }
    }

    private companion object {
        const val SAVE_DELAY_MILLISECONDS = 2000L
    }
}
