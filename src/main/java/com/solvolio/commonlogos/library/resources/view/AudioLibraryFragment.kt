/*
 * Shows the library screen narrowed to audio, opened as a workspace modal. The constructor writes
 * the audio flag and the tracker page into the arguments bundle, and onViewCreated wires the
 * toolbar title, navigation, menu taps and the back key.
 */
package com.solvolio.commonlogos.library.resources.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment

class AudioLibraryFragment : LibraryFragmentBase(), IWorkspaceModalFragment {
    /**
     * Arguments are set in the constructor so the bundle exists before the fragment is added,
     * because Fragment rejects setArguments once its state is saved.
     */
    init {
        arguments = Bundle().apply {
            putBoolean("LibraryFragment.Audio", true)
            putString("TrackerPage", "/audio")
        }
    }

    override fun getScreenName(): String = "AudioLibraryFragment"

    override val isShowShoppingCart: Boolean
        get() = true

    override fun getScreenTitle(isConnected: Boolean): String =
        CommonLogosServices.getProductConfiguration().appFeatureInfoMap[AppFeature.AUDIO]?.title!!

    /**
     * Only keeps the toolbar passed in, and onViewCreated later reads this field to attach the
     * title and listeners.
     */
    override fun initializeToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is the AUDIO feature title from the product configuration.
        toolbar.title = getScreenTitle()
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(toolbar.context)?.goBack()
        }
        toolbar.setOnMenuItemClickListener { it -> optionsItemSelected(it) }
        // The hardware back key and toolbar navigation both go back through the ScreenNavigator,
        // so either one leaves the modal the same way. If no navigator is found, nothing happens.
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity) {
            ScreenNavigator.get(context)?.goBack()
        }
        lifecycle.addObserver(backButtonLifecycleObserver)
    }
}
