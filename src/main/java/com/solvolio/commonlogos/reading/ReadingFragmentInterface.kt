package com.solvolio.commonlogos.reading

import android.net.Uri

/**
 * Implemented by the activity that hosts the reading panels.
 */
interface ReadingFragmentInterface {
    /**
     * Shows the sign-in dialog for the feature named by titleResId when no user is signed in.
     * Returns true when the dialog was shown, so the feature must not open.
     */
    fun showSignInDialog(titleResId: Int): Boolean

    fun hideSoftKeyboard()

    /**
     * Navigates to a logos4: link; returns true when it was handled.
     */
    fun handleLogos4Uri(uri: Uri): Boolean
}
