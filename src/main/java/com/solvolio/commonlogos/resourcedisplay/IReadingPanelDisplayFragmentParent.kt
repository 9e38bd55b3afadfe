package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.HeaderFooterOptions

/**
 * Protocol for objects that host reading panel fragments (either primary, or sheet fragments)
 */
interface IReadingPanelDisplayFragmentParent {
    /**
     * Used for setting cancellable properties of panel requests, to allow the panel to cancel any in-progress load
     * if another request is made for the same panel.
     *
     * @param args The request arguments
     */
    fun makePendingRequest(args: ResourcePanelArguments?)

    /**
     * Event that indicates that the contained resource panel may be going away and have a new resource
     * navigate into it.
     */
    fun onResourceNavigated()

    /** Indicates the fragments associated [ResourcePanelDisplay] (and its parent [IResourcePanelDisplayParent])  */
    val parent: IResourcePanelDisplayParent?

    /** Indicates the fragment's resource has finished loading, and loads initial values for such
     * things as the foreground color.
     */
    fun onResourcePanelDisplayOpened() {}

    /**
     * Used to request that the header/footer controls be hidden in the action bar.
     * Also used to request re-showing the header/footer controls after they were hidden.
     */
    fun requestHideShowActionBarActions() {}

    /**
     * Used to request that the action bar is hidden (along with hiding [the header/footer controls])
     * depending on the current state of other panes.
     *
     * @param hidden Whether or not you wish to hide the action bar
     */
    fun requestHideShowActionBar(hidden: Boolean) {}

    /** Indicates the reference options to use for the header/footer controls shown in the action bar.  */
    fun getResourceHeaderFooterOptionsForPane(): HeaderFooterOptions

    /** Updates the options menu state based on the current active pane.  */
    fun updatePaneOptionsMenu() {}

    /**
     * Callback used to set the title and short title of the given pane.
     *
     * @param fullTitle  Full title to be used (eg. in the Toolbar)
     * @param shortTitle Short title to be used (eg. in the pane button)
     */
    fun setTitle(fullTitle: String?, shortTitle: String?) {}

    /**
     * Callback used to set the subtitle for the toolbar.
     *
     * @param subtitle The subtitle to be shown underneath the main title
     */
    fun setSubtitle(subtitle: String?) {}

    /**
     * Callback for when a search is performed in the corresponding panel, so that the action bar
     * expanding search view can be shown.
     *
     * @param totalHits The total # of hits
     * @param contextualizationKind The contextualization kind (eg. "Word", "Title Suggestion", etc.)
     * @param referenceRange The reference range to be shown in the inline search view
     */
    fun showInlineSearch(totalHits: String, contextualizationKind: String, referenceRange: String?) {}

    /**
     * Boolean indicating whether or not the host has commands running in a worker that control interaction with the loading overlay
     *
     * @return `true` if the commands in the worker is still working, otherwise `false`
     */
    val isGloballyWorking: Boolean get() = false

    /**
     * Action bar-height value for this parent, used for determining how large the header/footer should be.
     *
     * @return the height of the action bar of the parent
     */
    val actionBarHeight: Float get() = 0f
}
