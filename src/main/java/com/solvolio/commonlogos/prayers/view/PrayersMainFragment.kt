/*
 * Hosts the prayers reading panel, showing one child screen at a time in a container through a
 * BackStackManager. Navigation requests that arrive before the view state is restored are held in
 * pendingRequest and replayed once onViewStateRestored marks the views interactive. A settings
 * string is parsed into a PrayersAppCommand and sent to goToScreen, which can also save the
 * current screen back to the worksheet section's settings. A back press goes to the section's back
 * history, and a long press opens the history screen.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.architecture.BackStackManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.app.SectionBackNavigation
import com.solvolio.commonlogos.prayers.viewinterface.IPrayersControllerFragment
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.HistoryScreen

class PrayersMainFragment : ReadingPanelFragment(), IPrayersControllerFragment, IUpdatableSettings, IBackButtonListener {
    /**
     * Navigation request waiting until the views are interactive; null means nothing is waiting.
     */
    private var pendingRequest: PrayersFeatureArguments? = null
    /**
     * Set only in onViewStateRestored, so processPendingRequest replaces child fragments only once
     * the view and its container exist.
     */
    private var viewsInteractive = false
    private lateinit var backHistoryManager: ReadingPanelBackHistoryManager
    private lateinit var worksheetSectionId: String
    private lateinit var sectionBackNavigation: SectionBackNavigation
    private lateinit var backStackManager: BackStackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The section id is required: newInstance stores it under this key, and a missing or null
        // value throws here.
        worksheetSectionId = requireArguments().getString("WorksheetSectionId")!!
        backHistoryManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).panelBackHistoryManager
        sectionBackNavigation = SectionBackNavigation(worksheetSectionId, backHistoryManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Built here because it wraps childFragmentManager, and goToScreen depends on it, so
        // navigation has to come after onCreateView.
        backStackManager = BackStackManager(childFragmentManager)
        return inflater.inflate(R.layout.prayers2_main, container, false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        viewsInteractive = true
        processPendingRequest()
    }

    /**
     * Stores the request and tries it at once; if the views aren't ready, it waits for
     * onViewStateRestored. A second call before then overwrites the first, and passing null clears
     * it.
     */
    fun makePendingRequest(request: PrayersFeatureArguments?) {
        this.pendingRequest = request
        processPendingRequest()
    }

    private fun processPendingRequest() {
        if (viewsInteractive && pendingRequest != null) {
            val request = pendingRequest!!
            Log.d("PrayersMainFragment", "Prayers processing pending request: $request")
            // Cleared before navigating, so a later restore doesn't replay the same request.
            pendingRequest = null
            // request.screen must be the exact name of a PrayersScreenType constant, or valueOf
            // throws IllegalArgumentException. Passing false keeps the request from being written
            // back to the settings.
            goToScreen(PrayersScreenType.valueOf(request.screen),
                    request.id,
                    request.parentId,
                    request.navigatedFromId,
                    false)
        }
    }

    /**
     * Navigates to the screen encoded in a saved settings string, with updateSettings false so the
     * same settings aren't saved again.
     */
    override fun updateSettings(settings: String) {
        val parser = ParametersDictionary(settings)
        val command = PrayersAppCommand()
        command.load(parser)
        goToScreen(command.getScreenType(), command.id, command.parentId, command.navigatedFromId, false)
    }

    override fun goToScreen(prayersScreen: PrayersScreenType, id: String?, parentId: String?, navigatedFromId: String?, updateSettings: Boolean) {
        // When true, the screen and ids are saved as the section's settings, so updateSettings can
        // later restore the section to this screen.
        if (updateSettings) {
            val command = PrayersAppCommand(prayersScreen.name, id, parentId, navigatedFromId)
            val settings = command.save().toString()
            CommonLogosServices.getWorkspaceManager().updateWorksheetSectionSettings(worksheetSectionId, settings)
        }
        // Replaces whatever is in prayers_fragment_container with the requested screen; the
        // callback carries the ids for the new child.
        backStackManager.replaceFragment(prayersScreen, id, R.id.prayers_fragment_container, GoToScreenCallback(id, parentId, navigatedFromId))
    }

    override fun onBackPressed(): Boolean {
        return sectionBackNavigation.goBack()
    }

    override fun onBackLongPressed(): Boolean {
        // If no navigator is found, nothing happens, but true is still returned, so the long press
        // is always consumed.
        ScreenNavigator.get(context)?.buildNavigation(HistoryScreen())?.go()
        return true
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.PRAYERS
    }

    override fun getWorksheetSectionId(): String {
        return worksheetSectionId
    }

    companion object {
        /**
         * A null id is accepted here, but the !! in onCreate will then throw.
         */
        fun newInstance(worksheetSectionId: String?): PrayersMainFragment {
            val fragment = PrayersMainFragment()

            val args = Bundle()
            args.putString("WorksheetSectionId", worksheetSectionId)
            fragment.arguments = args

            return fragment
        }
    }
}
