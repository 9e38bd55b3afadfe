/*
 * Both calls go through the application context, so any context passed in reaches the same
 * preferences file. The flag reads false until it has been set.
 */
package com.solvolio.commonlogos

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Whether the developer tools are turned on, kept in the default shared preferences.
 */
object DevelopmentToolsUtility {
    private const val DEVELOPMENT_TOOLS_ENABLED = "DEVELOPMENT_TOOLS_ENABLED"

    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext).getBoolean(DEVELOPMENT_TOOLS_ENABLED, false)

    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit().putBoolean(DEVELOPMENT_TOOLS_ENABLED, enabled).apply()
    }
}
