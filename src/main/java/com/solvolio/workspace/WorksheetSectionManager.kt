/*
 * Turns a saved worksheet section into the fragment that shows it, choosing a builder by the
 * section kind stored in the section's settings. Each builder wraps the raw settings in a
 * ParametersDictionary, creates a fragment for the section id, and then calls a matching
 * initialize function. That function converts the settings into feature arguments and queues them
 * on the fragment with makePendingRequest. initializeFragment runs only that second step on a
 * fragment that already exists, dispatching on the same kind strings, so the registration table
 * and its when block must be kept in step whenever a kind is added or renamed. The only state is
 * the table, which is filled once in the initializer.
 */
package com.solvolio.workspace

import android.util.Log

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.app.AppStartupTrace
import com.solvolio.commonlogos.prayers.view.PrayersMainFragment
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.reading.DocumentPanelArguments
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingFragment
import com.solvolio.commonlogos.reading.ReadingPanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.readingplan.view.ReadingPlanMainFragment
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.search.SearchFragment
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.InlineSearchAppCommand
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.notes.view.MainNotesFragment
import com.solvolio.referencescanner.view.ReferenceScannerResultFragment
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorksheetSection

object WorksheetSectionManager {
    private val TAG = WorksheetSectionManager::class.java.simpleName

    /**
     * Maps each section kind string to the builder for its fragment. It is written only in init
     * and only read afterwards.
     */
    private val registrations = hashMapOf<String, (WorksheetSection) -> Fragment?>()

    init {
        registrations["ReferenceScannerResult"] = this::createReferenceScannerResultFragment
        registrations["NotesTNG"] = this::createNotesTNGFragment
        registrations["Resource"] = this::createResourceFragment
        registrations["Guides"] = this::createGuideFragment
        // Guides and ComparisonTool share one builder, so both open a ReadingFragment whose panel
        // kind comes from GuidePanelArguments rather than from the kind string.
        registrations["ComparisonTool"] = this::createGuideFragment
        registrations["Search"] = this::createSearchFragment
        registrations["Clippings"] = this::createClippingsFragment
        registrations["PassageList"] = this::createPassageListFragment
        registrations["ReadingPlan"] = this::createReadingPlanFragment
        registrations["Sermon"] = this::createSermonFragment
        // Prayers and PrayerList both create a PrayersMainFragment. They differ only in how their
        // initializers build the PrayersAppCommand.
        registrations["Prayers"] = this::createPrayersFragment
        registrations["PrayerList"] = this::createPrayerListFragment
        // The Factbook kind is built by createReportsFragment, which requests the FACTBOOK reading
        // panel.
        registrations["Factbook"] = this::createReportsFragment
    }

    /**
     * Passes the kind to AppStartupTrace before the lookup, so even an unregistered kind is
     * reported, and then calls the registered builder. For an unknown kind it logs an error with
     * the full settings and returns null through the safe call, so callers must handle a null
     * fragment.
     */
    fun createFragment(worksheetSection: WorksheetSection): Fragment? {
        val settings = ParametersDictionary(worksheetSection.settings)
        // initializeFragment reads the kind with this same key, so both paths agree on which entry
        // names the section.
        val sectionKind = settings[""]
        AppStartupTrace.checkFirstWorksheetValidForTracing(sectionKind)
        // registrations is a HashMap, so a kind with no entry yields null here instead of
        // throwing.
        val createFunction = registrations[sectionKind]
        if (createFunction == null) {
            Log.e(
                TAG,
                "Worksheet section kind '" + sectionKind + "' not registered in section settings: " + worksheetSection.settings
            )
        }
        return createFunction?.invoke(worksheetSection)
    }

    /**
     * Passes the whole section rather than just its id, and queues no pending request, which is
     * why initializeFragment returns early for this kind.
     */
    private fun createReferenceScannerResultFragment(worksheetSection: WorksheetSection): Fragment? {
        return ReferenceScannerResultFragment.newInstance(worksheetSection)
    }

    /**
     * Only the section id is passed and no request is queued. initializeFragment likewise does
     * nothing for this kind.
     */
    private fun createNotesTNGFragment(worksheetSection: WorksheetSection): Fragment? {
        return MainNotesFragment.newInstance(worksheetSection.id)
    }

    private fun createResourceFragment(worksheetSection: WorksheetSection): Fragment? {
        val fragment = ReadingFragment.newInstance(worksheetSection.id)
        val settings = ParametersDictionary(worksheetSection.settings)
        initializeResourceFragment(fragment, settings)
        return fragment
    }

    /**
     * The presence of the InlineSearchQuery key alone selects the branch. With it, the settings
     * are parsed as an inline search command and turned into resource panel navigation arguments.
     * Without it, they are read as a favorites item dictionary and turned into a URI. Either way,
     * exactly one ReadingFeatureArguments is queued on the fragment.
     */
    private fun initializeResourceFragment(fragment: ReadingFragment, settings: ParametersDictionary) {
        val featureArguments: ReadingFeatureArguments
        if (settings.containsKey("InlineSearchQuery")) {
            // The settings describe an inline search; rebuild its navigation request from them.
            val inlineSearchAppCommand = InlineSearchAppCommand(settings)
            val panelNavigationRequest = inlineSearchAppCommand.toNavigationRequest()

            // The history manager is fetched through the application context because this object
            // holds no context of its own.
            val historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
            val panelBackHistoryManager = historyManager.panelBackHistoryManager
            val panelNavigationArguments = ReadingPanelNavigationArguments(
                panelBackHistoryManager.nextNavigationId, // New panel back history navigation ID.
                NavigationSource.OTHER,
                PaneLinkOptions.DO_NOT_LINK, // Don't link the panel.
                HistoryOptions.EXCLUDE)         // No tab-based history.

            val navigationArguments = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                panelNavigationArguments, panelNavigationRequest, ResourceLocationRequirement.OPTIONAL, null, null
            )
            featureArguments = ReadingFeatureArguments(ReadingPanelKind.RESOURCE, navigationArguments)
        } else {
            // Without an inline search query, the settings are converted to the URI of the
            // resource to open.
            val openResourceUri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(settings)
            featureArguments = ReadingFeatureArguments(openResourceUri)
        }

        fragment.makePendingRequest(featureArguments)
    }

    private fun createGuideFragment(worksheetSection: WorksheetSection): Fragment? {
        val settings = ParametersDictionary(worksheetSection.settings)
        val fragment = ReadingFragment.newInstance(worksheetSection.id)
        initializeGuideFragment(fragment, settings)
        return fragment
    }

    /**
     * When GuidePanelArguments builds nothing from the settings it returns null, and the fragment
     * is left with no pending request. The pair's members are cast with as, so a pair holding
     * other types throws ClassCastException here.
     */
    private fun initializeGuideFragment(fragment: ReadingFragment, settings: ParametersDictionary) {
        val panelKindAndArguments = GuidePanelArguments.createFromLogos4FavoritesItemDictionary(settings)
        if (panelKindAndArguments != null) {
            val panelKind = panelKindAndArguments.first as ReadingPanelKind
            val panelArguments = panelKindAndArguments.second as ReadingPanelArguments
            val featureArguments = ReadingFeatureArguments(panelKind, panelArguments)
            fragment.makePendingRequest(featureArguments)
        }
    }

    private fun createSearchFragment(worksheetSection: WorksheetSection): Fragment? {
        val settings = ParametersDictionary(worksheetSection.settings)
        val fragment = SearchFragment.newInstance(worksheetSection.id)
        initializeSearchFragment(fragment, settings)
        return fragment
    }

    /**
     * load fills the empty command from the settings before it is converted to search feature
     * arguments.
     */
    private fun initializeSearchFragment(fragment: SearchFragment, settings: ParametersDictionary) {
        val searchCommand = SearchAppCommand()
        searchCommand.load(settings)
        val featureArguments = searchCommand.toSearchFeatureArguments()
        fragment.makePendingRequest(featureArguments)
    }

    private fun createPrayersFragment(worksheetSection: WorksheetSection): Fragment? {
        val settings = ParametersDictionary(worksheetSection.settings)
        val fragment = PrayersMainFragment.newInstance(worksheetSection.id)
        initializePrayersFragment(fragment, settings)
        return fragment
    }

    private fun initializePrayersFragment(
        fragment: PrayersMainFragment,
        settings: ParametersDictionary
    ) {
        // Loads the whole settings dictionary into the command, unlike
        // initializePrayerListFragment, which takes only the Id entry.
        val command = PrayersAppCommand()
        command.load(settings)
        val featureArguments = command.toPrayersFeatureArguments()
        fragment.makePendingRequest(featureArguments)
    }

    private fun createPrayerListFragment(worksheetSection: WorksheetSection): Fragment? {
        val settings = ParametersDictionary(worksheetSection.settings)
        val fragment = PrayersMainFragment.newInstance(worksheetSection.id)
        initializePrayerListFragment(fragment, settings)
        return fragment
    }

    private fun initializePrayerListFragment(
        fragment: PrayersMainFragment,
        settings: ParametersDictionary
    ) {
        // The screen type is fixed to PRAYER_LIST and only the Id setting is read. The last two
        // arguments are null, so any other entries in the settings have no effect on this command.
        val command = PrayersAppCommand(
            PrayersScreenType.PRAYER_LIST.name,
            settings["Id"],
            null,
            null,
        )
        val featureArguments = command.toPrayersFeatureArguments()
        fragment.makePendingRequest(featureArguments)
    }

    private fun createClippingsFragment(worksheetSection: WorksheetSection): Fragment? {
        val fragment = ReadingFragment.newInstance(worksheetSection.id)
        val settings = ParametersDictionary(worksheetSection.settings)
        initializeClippingsFragment(fragment, settings)
        return fragment
    }

    /**
     * Clippings, PassageList and Sermon share this shape. The Id setting names a document, and
     * only the panel kind passed with it differs.
     */
    private fun initializeClippingsFragment(fragment: ReadingFragment, settings: ParametersDictionary) {
        val documentPanelArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(settings["Id"])
        val featureArguments = ReadingFeatureArguments(ReadingPanelKind.CLIPPINGS_DOCUMENT, documentPanelArguments)
        fragment.makePendingRequest(featureArguments)
    }

    private fun createPassageListFragment(worksheetSection: WorksheetSection): Fragment? {
        val fragment = ReadingFragment.newInstance(worksheetSection.id)
        val settings = ParametersDictionary(worksheetSection.settings)
        initializePassageListFragment(fragment, settings)
        return fragment
    }

    /**
     * Matches the clippings initializer except that the document opens as PASSAGE_LIST_DOCUMENT.
     */
    private fun initializePassageListFragment(fragment: ReadingFragment, settings: ParametersDictionary) {
        val documentPanelArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(settings["Id"])
        val featureArguments = ReadingFeatureArguments(ReadingPanelKind.PASSAGE_LIST_DOCUMENT, documentPanelArguments)
        fragment.makePendingRequest(featureArguments)
    }

    private fun createReadingPlanFragment(worksheetSection: WorksheetSection): Fragment? {
        val settings = ParametersDictionary(worksheetSection.settings)
        val fragment = ReadingPlanMainFragment.newInstance(worksheetSection.id)
        initializeReadingPlanMainFragment(fragment, settings)
        return fragment
    }

    /**
     * ReadingPlanAppCommand receives the settings in its constructor rather than through a
     * separate load call.
     */
    private fun initializeReadingPlanMainFragment(fragment: ReadingPlanMainFragment, settings: ParametersDictionary) {
        val command = ReadingPlanAppCommand(settings)
        val featureArguments = command.toReadingPlanFeatureArguments()
        fragment.makePendingRequest(featureArguments)
    }

    private fun createSermonFragment(worksheetSection: WorksheetSection): Fragment? {
        val fragment = ReadingFragment.newInstance(worksheetSection.id)
        val settings = ParametersDictionary(worksheetSection.settings)
        initializeSermonFragment(fragment, settings)
        return fragment
    }

    /**
     * Matches the clippings initializer except that the document opens as SERMON_DOCUMENT.
     */
    private fun initializeSermonFragment(fragment: ReadingFragment, settings: ParametersDictionary) {
        val documentPanelArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(settings["Id"])
        val featureArguments = ReadingFeatureArguments(ReadingPanelKind.SERMON_DOCUMENT, documentPanelArguments)
        fragment.makePendingRequest(featureArguments)
    }

    private fun createReportsFragment(worksheetSection: WorksheetSection): Fragment? {
        val settings = ParametersDictionary(worksheetSection.settings)
        val fragment = ReadingFragment.newInstance(worksheetSection.id)
        initializeReportsFragment(fragment, settings)
        return fragment
    }

    /**
     * The Factbook command's own feature arguments are wrapped once more in
     * ReadingFeatureArguments under the FACTBOOK panel kind, because the target is a
     * ReadingFragment, whose makePendingRequest takes ReadingFeatureArguments.
     */
    private fun initializeReportsFragment(fragment: ReadingFragment, settings: ParametersDictionary) {
        val appCommand = FactbookAppCommand()
        appCommand.load(settings)
        val featureArguments = appCommand.toFeatureArguments()
        val readingFeatureArguments = ReadingFeatureArguments(ReadingPanelKind.FACTBOOK, featureArguments)
        fragment.makePendingRequest(readingFeatureArguments)
    }

    /**
     * Applies a section's settings to a fragment that already exists, without creating a new one.
     * The caller must pass a fragment of the type the matching builder creates, because each
     * branch casts with as and a mismatch throws ClassCastException. Unlike createFragment, an
     * unknown kind is only logged as a warning and nothing is returned.
     */
    fun initializeFragment(fragment: Fragment, worksheetSection: WorksheetSection) {
        val settings = ParametersDictionary(worksheetSection.settings)
        val sectionKind = settings[""]
        Log.d(TAG, "initializeFragment of type $sectionKind")
        when (sectionKind) {
            "ReferenceScannerResult" -> return
            "NotesTNG" -> return
            "Resource" -> {
                // Reuses initializeResourceFragment, so an InlineSearchQuery in the settings again
                // takes precedence over opening a resource.
                initializeResourceFragment(fragment as ReadingFragment, settings)
                return
            }
            "Guides",
            "ComparisonTool" -> {
                // Both guide kinds go through the same initializer, mirroring their shared builder
                // in the table.
                initializeGuideFragment(fragment as ReadingFragment, settings)
                return
            }
            "Search" -> {
                initializeSearchFragment(fragment as SearchFragment, settings)
                return
            }
            "Prayers" -> {
                initializePrayersFragment(fragment as PrayersMainFragment, settings)
                return
            }
            "PrayerList" -> {
                // Expects a PrayersMainFragment, as Prayers does, but applies only the prayer list
                // screen and the Id setting.
                initializePrayerListFragment(fragment as PrayersMainFragment, settings)
                return
            }
            "Clippings" -> {
                initializeClippingsFragment(fragment as ReadingFragment, settings)
                return
            }
            "PassageList" -> {
                initializePassageListFragment(fragment as ReadingFragment, settings)
                return
            }
            "ReadingPlan" -> {
                initializeReadingPlanMainFragment(fragment as ReadingPlanMainFragment, settings)
                return
            }
            "Sermon" -> {
                initializeSermonFragment(fragment as ReadingFragment, settings)
                return
            }
            "Factbook" -> {
                // The Factbook kind uses the reports initializer, matching its entry in the table.
                initializeReportsFragment(fragment as ReadingFragment, settings)
                return
            }
            else -> {
                // Reached for any kind absent from this when, including a kind that is present in
                // registrations but has no branch here. In that case the fragment keeps whatever
                // request it already had.
                Log.w(TAG, "initializeFragment not implemented for $sectionKind")
            }
        }
    }
}
