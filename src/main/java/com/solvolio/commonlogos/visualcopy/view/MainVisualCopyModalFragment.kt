/*
 * Hosts a modal screen that builds a VisualCopyData from its arguments bundle and switches a child
 * container between a media list and a single media item. Both the toolbar's navigation icon and
 * the system back button leave the screen through ScreenNavigator. On first creation it shows the
 * list. goToMediaItem puts the item on the child back stack under the name "MediaItemFragment",
 * and goToMediaList pops that entry rather than stacking a second list. Arguments have to be
 * attached, as newInstance does, before onCreateView reads them.
 */
package com.solvolio.commonlogos.visualcopy.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.viewinterface.IVisualCopyParentFragment
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment

class MainVisualCopyModalFragment : WorkspaceAnimationFragment(), IVisualCopyParentFragment {

    override lateinit var toolbar: Toolbar
    /**
     * Assigned only in onCreateView, so reading data before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var visualCopyData: VisualCopyData

    override val data: VisualCopyData
        get() = visualCopyData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.visual_copy_main, container, false)
        // A missing string key gives null, and IsBible falls back to false when the fragment has
        // no arguments bundle at all.
        visualCopyData = VisualCopyData(
            arguments?.getString("ResourceId"),
            arguments?.getString("SelectedText"),
            arguments?.getString("DataTypeReference"),
            arguments?.getBoolean("IsBible") ?: false)
        toolbar = rootView.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(context)?.goBack()
        }

        val onBackPressed: () -> Unit = { this.goBack() }
        // The observer is tied to this fragment's lifecycle, so a hardware back press calls goBack
        // only while the screen is active.
        lifecycle.addObserver(BackButtonLifecycleObserver(activity, onBackPressed))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a restore, the child fragment manager re-creates its own fragments, so adding the
        // list again would put a second list in the container.
        if (savedInstanceState == null) {
            goToMediaList()
        }
    }

    override fun goBack() {
        ScreenNavigator.get(context)?.goBack()
    }

    override fun goToMediaItem() {
        // The item replaces the list and is recorded on the back stack, so popping that entry
        // brings the list back.
        childFragmentManager.beginTransaction()
            .replace(R.id.visual_copy_fragment_container, MediaItemFragment.newInstance("MediaItemFragment"))
            .addToBackStack("MediaItemFragment")
            .commit()
    }

    override fun goToMediaList() {
        // Returning from a media item pops it instead of adding a new list
        val backStackCount = childFragmentManager.backStackEntryCount
        if (backStackCount > 0) {
            val backStackEntry = childFragmentManager
                .getBackStackEntryAt(backStackCount - 1)
            if (backStackEntry.name == "MediaItemFragment") {
                childFragmentManager.popBackStackImmediate()
                return
            }
        }

        // The list is added without a back stack entry, so it stays the base content of the
        // container.
        childFragmentManager.beginTransaction()
            .add(R.id.visual_copy_fragment_container, MediaListFragment.newInstance("MediaListFragment"))
            .commit()
    }

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle) = MainVisualCopyModalFragment().apply {
            arguments = args
        }
    }
}
