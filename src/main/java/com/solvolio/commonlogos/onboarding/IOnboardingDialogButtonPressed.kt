package com.solvolio.commonlogos.onboarding

/**
 * Implemented by a fragment that shows an onboarding dialog in its child fragment manager; called
 * when the dialog's button is pressed.
 */
interface IOnboardingDialogButtonPressed {
    fun onboardingButtonPressed()
}
