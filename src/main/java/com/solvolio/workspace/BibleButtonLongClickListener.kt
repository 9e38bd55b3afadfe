/*
 * Handles a long press in three steps. It tracks the event, builds an app command for the
 * preferred Bible resource, and hands that command's string to the fragment to open as a
 * worksheet. Then, if onboarding for the "BibleButton" feature may still be shown, it shows that
 * dialog through the fragment's child fragment manager.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.ProductConfiguration
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.utility.android.ApplicationUtility

/**
 * A long press on the tab editor button opens the preferred Bible, the first time with the
 * onboarding that tells where the Bible button lives.
 */
class BibleButtonLongClickListener(
    private val fragment: WorkspaceFragment,
    private val productConfiguration: ProductConfiguration
) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        TrackerUtility.sendEvent("Main Nav", "Preferred Bible")
        val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        val command = ResourcePanelUtility.createLogos4AppCommand(keyLinkManager.preferredBibleResourceId, null, null)
        fragment.navigateToWorksheet(command.toString())

        // Navigation happens first, so the Bible opens whether or not the onboarding dialog is
        // shown.
        if (OnboardingDialogUtility.canShowOnboardingForFeature("BibleButton", productConfiguration)) {
            val title = fragment.resources.getString(R.string.onboarding_bible_button_title)
            val body = fragment.resources.getString(R.string.onboarding_bible_button_body)
            OnboardingDialogUtility.showOnboardingDialog(fragment.childFragmentManager, "BibleButton", R.drawable.workspace_control_read_icon_scaled, title, body)
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
