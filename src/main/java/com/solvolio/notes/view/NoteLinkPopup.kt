/*
 * Shows a centered popup that offers ways to open a link from a worksheet section: replace the
 * current tab, open a new tab, or split or replace the other section. createNavigationPopupOptions
 * builds and shows the popup and, for references, starts a key-link coroutine whose result goes
 * into the shared linkResource. Tapping an option dismisses the popup, sets the request's
 * openLocation and passes the request to onPopupLinkNavigationOptionClicked. That method swaps in
 * linkResource when one was found and routes the request through the workspace manager under this
 * instance's worksheetSectionId.
 */
package com.solvolio.notes.view

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.Resource
import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import kotlinx.coroutines.launch

class NoteLinkPopup(val worksheetSectionId: String) : CoroutineScopeBase()
{
    /**
     * Uses the request's own resource unless key-linking stored one in linkResource. A null
     * openLocation is routed as PREFER_CURRENT.
     */
    private fun onPopupLinkNavigationOptionClicked(navigationRequest: ResourcePanelNavigationRequest) {
        if (linkResource != null) {
            navigationRequest.resource = linkResource
        }
        val openLocation = navigationRequest.openLocation
        val location = openLocation ?: OpenLocation.PREFER_CURRENT
        val workspaceManager = CommonLogosServices.getWorkspaceManager()

        workspaceManager.route(worksheetSectionId, navigationRequest, location)
    }

    /**
     * With one section the split option creates a split. With more, sectionNumber 0 or 1 picks the
     * other section to replace, and any other value makes the split option only dismiss the popup.
     */
    fun createNavigationPopupOptions(
        request: ResourcePanelNavigationRequest,
        numberOfSections: Int,
        sectionNumber: Int,
        context: Context
    ) {
        val dataTypeReference = request.reference
        var ownerResource = request.resource
        // A request without a resource falls back to the preferred Bible, opened here, as the
        // owner used to decide key-linking.
        if (ownerResource == null) {
            val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
            val bibleId = keyLinkManager.getPreferredBibleResourceId()
            ownerResource = LogosServices.getOpenResourceHelper().openResource(bibleId)
        }
        val popup = PopupWindow(context)
        popup.setBackgroundDrawable(null)
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        // An outside touch dismisses the popup; returning false leaves the event to the popup's
        // normal handling.
        popup.setTouchInterceptor(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popup.dismiss()
            }
            false
        })
        // Every dismissal, whether by an option or an outside touch, calls cancelJobs, which also
        // covers a key-link coroutine still running.
        popup.setOnDismissListener { cancelJobs() }
        val activity = ContextUtility.getActivity(context)
        // The context must resolve to an activity; the !! throws otherwise.
        val layout = activity!!.layoutInflater.inflate(R.layout.navigation_options_popup, null)
        val titleTextView = layout.findViewById<View>(R.id.navigation_title) as TextView
        // A reference is shown in the current locale; a headword-only request shows its headword.
        if (dataTypeReference != null) {
            titleTextView.text = dataTypeReference.renderCurrentLocalePlainText()
        } else {
            titleTextView.text = request.headword
        }
        val replaceTabTextView = layout.findViewById<View>(R.id.navigation_option_replace_tab) as TextView
        replaceTabTextView.setOnClickListener {
            if (activity == null) return@setOnClickListener
            popup.dismiss()
            // The caller's request object itself is changed, so its openLocation stays set after
            // routing.
            request.openLocation = OpenLocation.REPLACE_CURRENT
            onPopupLinkNavigationOptionClicked(request)
        }
        val newTabTextView = layout.findViewById<View>(R.id.navigation_option_new_tab) as TextView
        newTabTextView.setOnClickListener {
            if (activity == null) return@setOnClickListener
            popup.dismiss()
            request.openLocation = OpenLocation.NEW_TAB
            onPopupLinkNavigationOptionClicked(request)
        }
        val splitScreenTextView = layout.findViewById<View>(R.id.navigation_option_split_tab) as TextView
        splitScreenTextView.setOnClickListener {
            if (activity == null) return@setOnClickListener

            popup.dismiss()
            // Example: with two sections, tapping split from section 0 replaces section two, and
            // from section 1 replaces section one, so the link always opens in the other section.
            if (numberOfSections == 1) {
                request.openLocation = OpenLocation.SPLIT_WORKSHEET
                onPopupLinkNavigationOptionClicked(request)
            } else if (sectionNumber == 0) {
                request.openLocation = OpenLocation.REPLACE_SECTION_TWO
                onPopupLinkNavigationOptionClicked(request)
            } else if (sectionNumber == 1) {
                request.openLocation = OpenLocation.REPLACE_SECTION_ONE
                onPopupLinkNavigationOptionClicked(request)
            }
        }
        val selectTextView = layout.findViewById<View>(R.id.navigation_option_select_text) as TextView
        // Text selection is never offered from this popup.
        selectTextView.visibility = View.GONE

        // Bible references are key-linked within the owning resource only when it is a Bible
        var keyLinkDataResource = ownerResource
        // Headword-only requests skip key-linking, so linkResource stays cleared and the request
        // keeps its own resource.
        linkResource = null
        if (dataTypeReference != null) {
            // A Bible reference is linked within the owner only when the owner is a Bible; any
            // other reference always gets a null override.
            if (dataTypeReference is IBibleReference) {
                keyLinkDataResource = if (keyLinkDataResource.isBible) {
                    keyLinkDataResource
                } else {
                    null
                }
            } else {
                keyLinkDataResource = null
            }
            // Copied into a val so the coroutine captures a fixed value rather than the var.
            val overrideResource = keyLinkDataResource
            launch(defaultErrorHandler) {
                val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                val keyLinkRequest = KeyLinkRequest(dataTypeReference, overrideResource, true, true)
                val keyLinkResult = keyLinkManager.keyLink(keyLinkRequest)
                // Stored on the companion and read only when an option is tapped, so a tap before
                // this line runs uses the request's own resource.
                linkResource = keyLinkResult.textRange.getResource()
            }
        }
        // Example: in landscape, section 0 gets the "right" label; in portrait, section 1 gets the
        // "top" label. Any orientation other than portrait counts as horizontal.
        if (numberOfSections > 1) {
            val resources = activity.resources
            var showHorizontal = false
            if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                showHorizontal = true
            }
            var newText: String? = null
            if (sectionNumber == 0) {
                newText = if (showHorizontal) {
                    resources.getString(R.string.navigate_split_section_right)
                } else {
                    resources.getString(R.string.navigate_split_section_bottom)
                }
            } else if (sectionNumber == 1) {
                newText = if (showHorizontal) {
                    resources.getString(R.string.navigate_split_section_left)
                } else {
                    resources.getString(R.string.navigate_split_section_top)
                }
            }
            // Keeps the layout's default label when sectionNumber is neither 0 nor 1.
            if (newText != null) {
                splitScreenTextView.text = newText
            }
        }

        val activityWindow = activity.window
        val parent = activityWindow.decorView
        popup.contentView = layout
        // Centered over the activity's decor view with no offset.
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0)
    }


    companion object {
        /**
         * Shared by every popup instance. It is cleared when each popup is built and set only by
         * the key-link coroutine, so a value from an earlier popup is not carried over.
         */
        var linkResource: Resource? = null
    }
}
