/*
 * Shows the library screen from LibraryFragmentBase, either standalone or as a dialog, depending
 * on the arguments built by newLibraryInstance. onCreate may first show the library onboarding
 * dialog. It then turns on in-book search suggestions, but only outside dialog mode. onViewCreated
 * finds a toolbar and hands it to the base before the base's own view setup runs.
 * newLibraryInstance packs the picker, dialog, resource-type and tracker-page options into the
 * fragment's argument bundle under string keys.
 */
package com.solvolio.commonlogos.library.resources.view

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.google.common.collect.Lists
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.digitallibrary.CommonResourceType
import java.util.ArrayList

// Shows the user's library.
// It can be shown as a standalone fragment, or in a dialog as a resource picker.
class LibraryFragment : LibraryFragmentBase() {
    override fun getScreenName() = "LibraryFragment"
    override val isShowShoppingCart = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The onboarding dialog is hosted by childFragmentManager, so it belongs to this fragment
        // rather than to the activity.
        if (OnboardingDialogUtility.canShowOnboardingForFeature("Library", CommonLogosServices.getProductConfiguration())) {
            val title = resources.getString(R.string.onboarding_library_title)
            val body = resources.getString(R.string.onboarding_library_body)
            OnboardingDialogUtility.showOnboardingDialog(childFragmentManager, "Library", R.drawable.ic_onboarding_library, title, body)
        }
        // In-book search suggestions are enabled only when the fragment is not shown as a dialog.
        if (!showsDialog) enableSuggestSearchInBooks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When a toolbar is already initialized, the search is skipped entirely.
        if (!isToolbarInitialized) {
            // Look for the toolbar in this view and then in its ancestors
            var toolbar = if (showsDialog) view.findViewById<Toolbar>(R.id.dialog_toolbar) else null
            // parent is typed Any? because View.parent returns a ViewParent, which need not be a
            // View. The loop climbs one level per pass and stops at the first toolbar found or
            // when the chain ends.
            var parent: Any? = view
            while (toolbar == null && parent != null) {
                // findViewById searches the whole subtree of each ancestor, so every level up
                // widens the search; a parent that is not a ViewGroup yields null for that pass.
                toolbar = (parent as? ViewGroup)?.findViewById(R.id.toolbar)
                parent = (parent as? View)?.parent
            }
            if (toolbar != null) setToolbar(toolbar) else Log.w("LibraryFragment", "Toolbar not found")
        }
        // super runs last, so the toolbar is already set when the base's onViewCreated executes.
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        // Configures an instance of this fragment.
        fun newLibraryInstance(showAsPicker: Boolean = false, showAsDialog: Boolean = false,
                               resourceTypes: List<CommonResourceType> = emptyList(),
                               trackerPage: String? = "/library"): LibraryFragment {

            val arguments = Bundle()
            arguments.putBoolean("LibraryFragment.ShowAsPicker", showAsPicker)
            arguments.putBoolean("LibraryFragment.ShowAsDialog", showAsDialog)
            // A null trackerPage leaves the key out of the bundle instead of storing null.
            if (trackerPage != null) arguments.putString("TrackerPage", trackerPage)
            // An empty type list stores no key at all. Otherwise each type is stored as its
            // toString() text, for example two types become a two-element string list.
            if (resourceTypes.isNotEmpty()) {
                val types = ArrayList<String>(resourceTypes.size)
                for (type in resourceTypes) types.add(type.toString())

                arguments.putStringArrayList("LibraryFragment.ResourceTypes", Lists.newArrayList(types))
            }
            val instance = LibraryFragment()
            instance.arguments = arguments
            return instance
        }
    }
}
