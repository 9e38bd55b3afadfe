package com.solvolio.commonlogos

import android.util.Log

/**
 * Usage tracking: events and viewed pages are written to the log under the "Tracker" tag.
 */
object TrackerUtility {
    private const val TAG = "Tracker"

    /** properties are name/value pairs, e.g. "resourceId", id. */
    fun sendEvent(category: String, action: String, vararg properties: String?) {
        val map = LinkedHashMap<String, String?>()
        for (i in 0 until properties.size - 1 step 2) {
            map[properties[i] ?: continue] = properties[i + 1]
        }
        sendEventWithMap(category, action, map)
    }

    fun sendEventWithMap(category: String, action: String, properties: Map<String, String?>) {
        Log.i(TAG, if (properties.isEmpty()) "event $category: $action" else "event $category: $action $properties")
    }

    fun sendView(path: String, id: String? = null) {
        Log.i(TAG, if (id == null) "view $path" else "view $path/$id")
    }
}
