/*
 * Shows a download prompt for the preferred Bible, titled with the version title. A single click
 * listener serves both buttons: the positive button starts a user download of the given resource
 * id, and any other button cancels the dialog.
 */
package com.solvolio.commonlogos.preferredbible

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility

class DownloadPreferredBibleDialog {
    companion object {
        @JvmStatic
        fun createDialog(appContext: Context, versionTitle: String?, resourceId: String) {
            // One listener is shared by both buttons, so it branches on the button id that was
            // clicked.
            val onDialogButtonClick =
                DialogInterface.OnClickListener { di, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        SyncedResourceDownloadUtility.startUserDownload(resourceId)
                    }
                    else {
                        // Only the negative Cancel button reaches this branch here.
                        di.cancel()
                    }
                }
            val dialog = AlertDialog.Builder(appContext)
                .setIcon(R.drawable.download_button_selector)
                .setTitle(appContext.getString(R.string.download_resource, versionTitle))
                .setMessage(appContext.getString(R.string.preferred_bible_download_prompt, versionTitle))
                .create()
            // The buttons are added to the already-built dialog, each bound to the same listener.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getString(R.string.download), onDialogButtonClick)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getString(R.string.cancel), onDialogButtonClick)
            dialog.show()
        }
    }
}
