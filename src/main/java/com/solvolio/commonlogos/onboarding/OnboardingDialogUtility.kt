package com.solvolio.commonlogos.onboarding

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.solvolio.commonlogos.ProductConfiguration
import com.solvolio.utility.android.ApplicationUtility

/**
 * Shows each feature's onboarding dialog once; which features were shown is kept in the
 * "Onboarding" preferences.
 */
object OnboardingDialogUtility {
    private const val PREFERENCES_NAME = "Onboarding"

    /**
     * True when the feature's onboarding was never shown and the product has onboarding.
     */
    fun canShowOnboardingForFeature(featureKey: String, productConfiguration: ProductConfiguration): Boolean {
        return productConfiguration.hasOnboarding() && !preferences().getBoolean(featureKey, false)
    }

    /**
     * Shows the dialog as a child of the fragment that owns fragmentManager and records it as shown.
     */
    fun showOnboardingDialog(fragmentManager: FragmentManager, featureKey: String, imageResId: Int, title: String, body: String) {
        preferences().edit().putBoolean(featureKey, true).apply()
        OnboardingDialogFragment.newInstance(imageResId, title, body).show(fragmentManager, "Onboarding/$featureKey")
    }

    private fun preferences() =
        ApplicationUtility.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
