/*
 * Opens the fragment's library screen without adding it to back history. When that screen returns
 * a result, it goes back, and a String result is added to the workspace as a new worksheet's
 * settings.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.model.WorkspaceManager

/**
 * The workspace's library button: opens the library, and the settings it returns in a worksheet.
 */
class LibraryButtonClickListener(private val fragment: WorkspaceFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        TrackerUtility.sendEvent("Main Nav", "Library")
        val screenNavigator = ScreenNavigator.get(fragment.context)
        // If no navigator is found, the safe-call chain skips the whole navigation.
        screenNavigator?.buildNavigation(fragment.getLibraryScreen())
            ?.excludeFromHistory()
            ?.forResult { result ->
                screenNavigator?.goBack()
                if (result is String) {
                    WorkspaceManager.addWorksheet(result)
                }
            }?.go()
    }
}
