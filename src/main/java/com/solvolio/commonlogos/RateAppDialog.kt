/*
 * Shows a three-button rating prompt over the given activity and passes the user's choice to the
 * rating manager from CommonLogosServices. show() builds and displays the dialog and keeps a
 * reference, so close() can later dismiss it. Positive opens the store rating screen, negative
 * turns off future prompts, and neutral resets the prompt requirements.
 */
package com.solvolio.commonlogos

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.solvolio.utility.android.CrashUtility
import java.io.Closeable

class RateAppDialog(private val activity: Activity) : Closeable {
    private val appRatingManager = CommonLogosServices.getAppRatingManager()
    private var rateUsDialog: AlertDialog? = null

    /**
     * One listener serves all three buttons; the id it receives is the button constant registered
     * in showDialog, and any other id falls through the when untouched.
     */
    private val onDialogButtonClick = DialogInterface.OnClickListener { dialog, id ->
        when (id) {
            DialogInterface.BUTTON_POSITIVE -> appRatingManager.showAppStoreRatingUIFromActivity(activity)
            DialogInterface.BUTTON_NEGATIVE -> {
                appRatingManager.setShowAgainSetting(false)
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                appRatingManager.resetInvoluntaryPromptRequirements()
            }
        }
    }

    fun show(): Boolean {
        showDialog()
        return true
    }

    /**
     * Dismisses any dialog still held and drops the reference; calling it twice or before show()
     * does nothing because of the safe call.
     */
    override fun close() {
        rateUsDialog?.dismiss()
        rateUsDialog = null
    }

    private fun showDialog() {
        val localRateUsDialog = AlertDialog.Builder(activity).create()
        // Stored before setup so close() can still reach the dialog if a later step throws.
        rateUsDialog = localRateUsDialog
        localRateUsDialog?.let {
            try {
                // The app title string is substituted into the format placeholder of the
                // rate_app_message string.
                it.setMessage(
                    String.format(
                        activity.getString(R.string.rate_app_message),
                        activity.getString(R.string.app_title)
                    )
                )
                it.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.rate_app_positive_button), onDialogButtonClick)
                it.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.rate_app_negative_button), onDialogButtonClick)
                it.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.rate_app_neutral_button), onDialogButtonClick)
                it.show()
            } catch (exception: Exception) {
                CrashUtility.reportCaughtException(exception)
                // the dialog could not be shown -- don't prompt for a rating again
                appRatingManager.setShowAgainSetting(false)
            }
        }
    }
}
