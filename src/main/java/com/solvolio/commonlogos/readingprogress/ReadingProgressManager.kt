package com.solvolio.commonlogos.readingprogress

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.IPreferencesManager
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

/**
 * How far the user has read in each resource, worked out from the last position the app saves for it
 * (the "Resource/<id>/LastPosition" preference). The fraction found for a saved position is kept beside it, so
 * the resource is opened only when the saved position changes.
 */
class ReadingProgressManager private constructor(private val preferencesManager: IPreferencesManager) {

    /**
     * Whether a reading position is saved for the resource.
     */
    fun isReadingProgress(resourceId: String): Boolean =
        preferencesManager.getPreference(lastPositionKey(resourceId), String::class.java) != null

    /**
     * Forgets the saved reading position, so the resource opens at its start again and shows no progress.
     */
    fun resetReadingProgress(resourceId: String) {
        preferencesManager.removePreference(lastPositionKey(resourceId))
        preferencesManager.removePreference(progressKey(resourceId))
    }

    /**
     * The part of the resource read, from 0 to 1; 0 when no position is saved, when it can't be placed in the
     * resource, or when it was saved in a version other than [version] (when given).
     */
    fun getReadingProgress(resourceId: String, version: String?): Float {
        val savedPosition = preferencesManager.getPreference(lastPositionKey(resourceId), String::class.java) ?: return 0f
        val savedVersion = ParametersDictionary(savedPosition)[KEY_VERSION]
        if (version != null && savedVersion != null && savedVersion != version)
            return 0f

        val recorded = ParametersDictionary(preferencesManager.getPreference(progressKey(resourceId), String::class.java))
        if (recorded[KEY_POSITION] == savedPosition)
            return recorded[KEY_PROGRESS]?.toFloatOrNull() ?: 0f

        val resource = LogosServices.getOpenResourceHelper().openResource(resourceId, false) ?: return 0f
        val progress = resource.loadPositionFromString(savedPosition)?.relativePosition ?: return 0f
        preferencesManager.setPreference(progressKey(resourceId),
            ParametersDictionary(KEY_POSITION, savedPosition, KEY_PROGRESS, progress.toString()).toString())
        return progress.coerceIn(0f, 1f)
    }

    companion object {
        private const val KEY_VERSION = "Version"
        private const val KEY_POSITION = "Position"
        private const val KEY_PROGRESS = "Progress"

        private var instance: ReadingProgressManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ReadingProgressManager = instance
            ?: ReadingProgressManager(LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()))
                .also { instance = it }

        private fun lastPositionKey(resourceId: String) = "Resource/$resourceId/LastPosition"

        private fun progressKey(resourceId: String) = "Resource/$resourceId/ReadingProgress"
    }
}
