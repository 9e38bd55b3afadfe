package com.solvolio.commonlogos

import android.app.Activity
import android.content.Context
import com.solvolio.utility.android.IntentUtility

/**
 * Counts the significant events that earn a rating prompt and remembers whether to prompt again,
 * in the "AppRating" preferences.
 */
class AppRatingManager(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("AppRating", Context.MODE_PRIVATE)

    /** Counts one more event, e.g. "NewNoteCreated". */
    @Synchronized
    fun addSignificantEvent(eventName: String) {
        preferences.edit()
            .putInt(SIGNIFICANT_EVENT_COUNT, preferences.getInt(SIGNIFICANT_EVENT_COUNT, 0) + 1)
            .putString(LAST_SIGNIFICANT_EVENT, eventName)
            .apply()
    }

    /** True once enough significant events were counted, unless the user declined or rated already. */
    fun shouldPromptForRating(): Boolean =
        preferences.getBoolean(SHOW_AGAIN, true) && preferences.getInt(SIGNIFICANT_EVENT_COUNT, 0) >= SIGNIFICANT_EVENTS_BEFORE_PROMPT

    fun setShowAgainSetting(showAgain: Boolean) {
        preferences.edit().putBoolean(SHOW_AGAIN, showAgain).apply()
    }

    /** Starts counting the events again from none, so the prompt waits as long as the first time. */
    fun resetInvoluntaryPromptRequirements() {
        preferences.edit().remove(SIGNIFICANT_EVENT_COUNT).remove(LAST_SIGNIFICANT_EVENT).apply()
    }

    /** Opens the app's page in the app store; once rated, the prompt is not shown again. */
    fun showAppStoreRatingUIFromActivity(activity: Activity) {
        val storeUri = CommonLogosServices.getProductConfiguration().marketAppInstallUrl ?: return
        if (IntentUtility.openUrlInBrowser(activity, storeUri.toString())) {
            setShowAgainSetting(false)
        }
    }

    companion object {
        private const val SIGNIFICANT_EVENT_COUNT = "SignificantEventCount"
        private const val LAST_SIGNIFICANT_EVENT = "LastSignificantEvent"
        private const val SHOW_AGAIN = "ShowAgain"
        private const val SIGNIFICANT_EVENTS_BEFORE_PROMPT = 5
    }
}
