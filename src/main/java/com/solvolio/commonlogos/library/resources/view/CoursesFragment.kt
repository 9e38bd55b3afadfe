/*
 * Shows the library screen restricted to the CourseWareText resource type, opened as a workspace
 * modal. The constructor stores that type list and the tracker page in the arguments.
 * onViewCreated then sets the title from the COURSES feature info and routes toolbar navigation,
 * menu taps and the back key.
 */
package com.solvolio.commonlogos.library.resources.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.common.collect.Lists
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment

class CoursesFragment : LibraryFragmentBase(), IWorkspaceModalFragment {

    init {
        arguments = Bundle().apply {
            // Builds a one-element ArrayList holding the string form of CourseWareText.
            putStringArrayList("LibraryFragment.ResourceTypes", Lists.newArrayList(*arrayOf(
                CommonResourceType.CourseWareText.toString())))
            putString("TrackerPage", "/courses")
        }
    }

    override fun getScreenName(): String = "CoursesFragment"

    override val isShowShoppingCart: Boolean
        get() = true

    /**
     * Looks up COURSES in the feature map of the product configuration.
     */
    override fun getScreenTitle(isConnected: Boolean): String =
        CommonLogosServices.getProductConfiguration().appFeatureInfoMap[AppFeature.COURSES]?.title!!

    override fun initializeToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local val is what the navigation lambda captures when it reads the toolbar's
        // context.
        val toolbar = toolbar
        // The title is read from the feature map directly rather than through getScreenTitle. With
        // the safe call, a missing entry leaves the title null.
        toolbar.title = CommonLogosServices.getProductConfiguration().appFeatureInfoMap[AppFeature.COURSES]?.title
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(toolbar.context)?.goBack()
        }
        toolbar.setOnMenuItemClickListener { it -> optionsItemSelected(it) }
        // The observer is added to this fragment's lifecycle, so back-key handling follows the
        // fragment.
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity) {
            ScreenNavigator.get(context)?.goBack()
        }
        lifecycle.addObserver(backButtonLifecycleObserver)
    }
}
