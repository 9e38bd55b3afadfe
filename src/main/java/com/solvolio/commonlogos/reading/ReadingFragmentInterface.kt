package com.solvolio.commonlogos.reading

import android.net.Uri
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments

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

    /** Opens visual copy for the text in the arguments. */
    fun showVisualCopy(arguments: VisualCopyFeatureArguments?)

    /** Opens the search tool with the arguments. */
    fun showSearch(arguments: SearchFeatureArguments)
}
