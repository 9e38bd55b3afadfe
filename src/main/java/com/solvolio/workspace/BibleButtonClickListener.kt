/*
 * Handles taps on the workspace Bible button by opening a worksheet for the preferred Bible. The
 * shared WorkspaceManager.bibleButtonFirstClick flag chooses the path. While the flag is set, a
 * tap asks the user to pick a Bible and may show onboarding, then clears the flag so later taps go
 * straight to the preferred Bible.
 */
package com.solvolio.workspace

import android.os.Handler
import android.view.View

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager

class BibleButtonClickListener(private val fragment: WorkspaceEditorFragment) : View.OnClickListener {

	override fun onClick(view: View?) {
		// A cleared flag means the choice screen has been offered already, so the stored preferred
		// Bible resource is opened directly.
		if (!WorkspaceManager.bibleButtonFirstClick) {

			TrackerUtility.sendEvent("Main Nav", "Preferred Bible")

			val context = ApplicationUtility.getApplicationContext()
			val linkManager = LogosServices.getKeyLinkManager(context)
			val translationId = linkManager.preferredBibleResourceId
			val command = ResourcePanelUtility.createLogos4AppCommand(translationId, null, null)
			fragment.navigateToWorksheet(command.toString())
		} else {

			TrackerUtility.sendEvent("Main Nav", "Set Preferred Bible")

			val screenNavigator = ScreenNavigator.get(fragment.context)
			// The choice screen is kept out of history, and its result is used as the command text
			// for the chosen Bible's worksheet once the screen is dismissed.
			screenNavigator?.buildNavigation(PreferredBibleScreen())?.excludeFromHistory()?.forResult { result ->
				val screenNavigator = ScreenNavigator.get(fragment.context)
				screenNavigator?.goBack()
				val command = result as String
				// Navigate to the chosen Bible after a short delay.
				Handler().postDelayed({
					fragment.navigateToWorksheet(command)
				}, 600)
			}?.go()

			val productConfiguration = CommonLogosServices.getProductConfiguration()
			// The onboarding dialog appears only when the utility allows it for the "BibleButton"
			// feature under the current product configuration.
			if (OnboardingDialogUtility.canShowOnboardingForFeature("BibleButton", productConfiguration)) {
				val title = fragment.resources.getString(R.string.onboarding_bible_button_title)
				val body = fragment.resources.getString(R.string.onboarding_bible_button_body)
				OnboardingDialogUtility.showOnboardingDialog(fragment.childFragmentManager, "BibleButton", R.drawable.workspace_control_read_icon_scaled, title, body)
			}

			// This is cleared after navigation and onboarding are requested, so later taps take
			// the direct branch.
			WorkspaceManager.bibleButtonFirstClick = false
		}
	}
}
