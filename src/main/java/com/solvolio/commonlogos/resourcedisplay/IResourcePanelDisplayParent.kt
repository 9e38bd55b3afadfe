package com.solvolio.commonlogos.resourcedisplay

import android.app.Activity
import com.solvolio.commonlogos.ReadingPaneLocation
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.digitallibrary.ResourceTextRange

/**
 * The interface that contains the basic parent-level storyboard functions required by the reading views.
 */
interface IResourcePanelDisplayParent {
    /**
     * Callback for reading views that don't already determine the reading panel's location.
     *
     * Called when the reading view has loaded the resource and can find the panel location.
     *
     * Called only the first time, no matter how many times the reading view are restored.
     *
     * @param panelNavigationArguments The parent-level navigation arguments for the panel
     * @param location It's location in the parent view
     */
    fun onPanelLocationChanged(panelNavigationArguments: ReadingPanelNavigationArguments, location: ReadingPaneLocation)

    /**
     * Handles a [ResourcePanelNavigationRequest]. The host should configure a panel to display the requested resource.
     *
     * @param request The request to be handled
     */
    fun handleResourceNavigationRequest(request: ResourcePanelNavigationRequest)

    /**
     * Used for setting cancellable properties of panel requests, to allow the panel to cancel any in-progress load
     * if another request is made for the same panel.
     *
     * @param readingFeatureArguments The request arguments
     */
    fun makePendingRequest(readingFeatureArguments: ReadingFeatureArguments) {}

    /**
     * Gets the activity for the given parent
     *
     * @return the activity
     */
    fun getActivity(): Activity?

    /**
     * Shows the community note side panel and configures it with the given request.
     *
     * @param referenceCommunityNotesRequest the request
     */
    fun showCommunityNotesSidePanel(referenceCommunityNotesRequest: CommunityNotesRequest) {}
    /**
     * Defaults to false, so a host counts as a non-popup display unless it overrides this.
     */
    val isPopupDisplay: Boolean get() = false

    /** @return if the implementing displayer creates resource history items. This is generally true for top-level
     * navigations and false for popups.
     */
    fun createsResourceHistoryItems(): Boolean
    /**
     * The default takes no action and returns false, so hosts that do not override it never report
     * a closed popup.
     */
    fun closeSelectionPopup(): Boolean {
        return false
    }

    /**
     * Request to show popup word lookup results
     *
     *
     *
     * This method will initiate the creation of word lookup fragment
     * Caller has to wait for the actual word lookup fragment to be displayed
     * IReadingFragment#handleOnWordLookupResult will be called to let caller know word lookup fragment is set
     *
     * @see IReadingFragment.handleOnWordLookupResult
     * @param result the word lookup result to show
     */
    fun showWordLookupOverlay(result: String, textRange: ResourceTextRange, selectionRichText: String?): IWordLookupFragment?
}
