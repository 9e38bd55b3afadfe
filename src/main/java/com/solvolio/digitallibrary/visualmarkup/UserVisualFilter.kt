package com.solvolio.digitallibrary.visualmarkup

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.VisualFilterManager
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.utility.android.ApplicationUtility
import java.util.EnumSet

/**
 * A kind of visual filter the user can turn on or off; it makes the filter for each resource it is shown on.
 * Whether it is on is kept under [preferenceKey] (when it has one), else it is [isEnabledByDefault].
 */
abstract class UserVisualFilter(
    val visualFilterManager: VisualFilterManager,
    val name: String,
    val isEnabledByDefault: Boolean
) {
    abstract fun createVisualFilterForResource(resourceId: String): VisualFilter?

    abstract fun isVisibleForResource(resourceId: String, displayFeatures: EnumSet<ResourceDisplaySettings.DisplayFeature>): Boolean

    open val preferenceKey: String?
        get() = null

    var isEnabled: Boolean
        get() = preferenceKey?.let { preferences.getPreference(it, Boolean::class.javaObjectType) } ?: isEnabledByDefault
        set(value) {
            val key = preferenceKey ?: return
            preferences.setPreference(key, value)
            visualFilterManager.notifyUserVisualFiltersChanged()
        }

    private val preferences
        get() = LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())
}
