package com.solvolio.commonlogos

import android.content.Context
import com.solvolio.utility.android.ApplicationUtility

/**
 * Knows whether the app's data was set up by this version of the app: the version code of the
 * last set-up is kept in the "Initialization" preferences.
 */
class InitializationManager(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("Initialization", Context.MODE_PRIVATE)

    fun hasInitialized(): Boolean =
        preferences.getInt(LAST_INITIALIZED_VERSION, -1) == ApplicationUtility.getProductVersionCode()

    /** Records that this version of the app has set up its data (done when the user signs in). */
    fun setInitialized() {
        preferences.edit().putInt(LAST_INITIALIZED_VERSION, ApplicationUtility.getProductVersionCode()).apply()
    }

    /**
     * Forces the set-up to run again on the next start. Written at once, because callers throw
     * right after.
     */
    fun clearLastInitializedVersion() {
        preferences.edit().remove(LAST_INITIALIZED_VERSION).commit()
    }

    companion object {
        private const val LAST_INITIALIZED_VERSION = "LastInitializedVersion"
    }
}
