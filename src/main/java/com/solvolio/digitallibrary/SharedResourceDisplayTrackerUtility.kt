package com.solvolio.digitallibrary

import com.solvolio.commonlogos.TrackerUtility

/**
 * Analytics events of the resource display.
 */
object SharedResourceDisplayTrackerUtility {
    @JvmStatic
    fun sendEvent(category: String, action: String) {
        TrackerUtility.sendEvent(category, action)
    }

    /**
     * The display (by its class name) has shown its first page.
     */
    @JvmStatic
    fun startupCompleted(displayName: String) {
        TrackerUtility.sendEvent("Resource Display", "Startup Completed", displayName)
    }
}
