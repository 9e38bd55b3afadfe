/*
 * Keeps one workspace in memory (an ordered list of worksheets, each holding sections whose
 * settings are ParametersDictionary strings) and turns navigation requests into edits of that
 * model. The workspace is loaded lazily from default shared preferences, one JSON value per key of
 * the form "Mobile/Workspace/<id>". If nothing is stored, it falls back to a legacy two-pane
 * layout, then to the product's default, then to a built default. Each edit goes through
 * saveWorkspace, which notifies workspace observers at once and persists on a GlobalScope
 * coroutine; worksheet-level and section-level observers are then told what changed.
 * movingToWorksheetIndex is set before a worksheet is selected and cleared by
 * setSelectedWorksheet, so isWorksheetSectionShown can count a worksheet that is about to come
 * into view.
 */
package com.solvolio.workspace.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.solvolio.architecture.Subscription
import com.solvolio.architecture.SubscriptionOfT
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.LogosRefUri
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.LogosUri
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.IWorkspaceManager
import com.solvolio.workspace.WorkspaceEditorScreen

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A process-wide singleton: all callers share the same cached workspace, observer lists and
 * editor-visibility flag.
 */
object WorkspaceManager : IWorkspaceManager {

    /**
     * Null until the first getCurrentWorkspace call; after that it is replaced only by
     * openWorkspace or addWorkspace.
     */
    private var workspaceModel: Workspace? = null

    private val worksheetSettingsMapper = WorksheetSettingsMapper()
    /**
     * Fetched once, when the object initialises; resource-id normalisation and recognition in this
     * object go through it.
     */
    internal val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()

    /**
     * The cached model is returned as is; the preference and persistence steps below run only on a
     * cache miss.
     */
    override fun getCurrentWorkspace(): Workspace {
        val workspaceModel = this.workspaceModel
        if (workspaceModel != null) {
            return workspaceModel
        }

        val context = ApplicationUtility.getApplicationContext()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The last-used id is a bare workspace id, turned into a full key by loadWorkspace through
        // createPreferenceKey.
        val lastWorkspaceId = sharedPreferences.getString("Mobile/Workspace/LastUsed", null)
        if (lastWorkspaceId != null) {
            this.workspaceModel = loadWorkspace(lastWorkspaceId)
        }

        // Set when the model that ends up chosen was not read from its own stored key, so that it
        // gets written back under its id.
        var workspaceModelUpdated = false
        if (this.workspaceModel == null) {
            // A workspace built from the legacy ReadActivity preferences is new, so it has to be
            // saved.
            this.workspaceModel = loadLegacyWorkspace()
            if (this.workspaceModel != null) {
                workspaceModelUpdated = true
            }
        }

        // Still null after both loads means some fallback below will supply a model that is not
        // yet stored.
        if (this.workspaceModel == null) {
            workspaceModelUpdated = true
        }

        val productConfiguration = CommonLogosServices.getProductConfiguration()
        if (this.workspaceModel == null && productConfiguration is WorkspaceProductConfiguration) {
            this.workspaceModel = productConfiguration.defaultWorkspace
            // A null product default turns the flag off here, but the next block sets it back when
            // it builds the default workspace.
            workspaceModelUpdated = this.workspaceModel != null
        }

        if (this.workspaceModel == null) {
            this.workspaceModel = createDefaultWorkspace()
            workspaceModelUpdated = true
        }

        this.workspaceModel?.also {
            // A workspace with zero worksheets is swapped for a new one with a single
            // preferred-Bible worksheet under a fresh id, so the caller always gets at least one
            // tab.
            if (it.worksheets != null && it.worksheets.isEmpty()) {
                this.workspaceModel = createPreferredBibleWorkspace()
                workspaceModelUpdated = true
            }
        }

        this.workspaceModel?.apply {
            // The last-used id is rewritten on every cache miss, even when the model itself is not
            // saved.
            saveLastWorkspacePreference(this.id)
            if (workspaceModelUpdated) {
                saveCurrentWorkspace()
            }
        }

        this.workspaceModel?.setLastAccessed()

        // Every branch above ends with a non-null model, because createDefaultWorkspace covers the
        // last case.
        return this.workspaceModel!!
    }

    /**
     * BIBLE gives a single default-Bible worksheet. Any other kind uses the product's default
     * workspace, or the three-worksheet built default when there is none. openWorkspace then saves
     * the outgoing workspace before switching.
     */
    fun resetWorkspace(resetWorkspaceKind: WorkspaceResetKind) {
        val workspace: Workspace? = if (resetWorkspaceKind == WorkspaceResetKind.BIBLE) {
            createBibleWorkspace()
        } else {
            val productConfiguration = CommonLogosServices.getProductConfiguration()
            when (productConfiguration) {
                is WorkspaceProductConfiguration -> productConfiguration.defaultWorkspace
                else -> null
            }
        }
        openWorkspace(workspace ?: createDefaultWorkspace())
    }

    override fun getBibleButtonFirstClick(): Boolean {
        // The stored flag reads true until setBibleButtonFirstClick writes otherwise.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
            .getBoolean("BIBLE_BUTTON_FIRST_CLICK", true)
    }

    override fun setBibleButtonFirstClick(showPopup: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext()).edit()
            .putBoolean("BIBLE_BUTTON_FIRST_CLICK", showPopup).apply()
    }

    /**
     * Returns the first worksheet that holds a section with this id, or null; the search scans
     * every section of every worksheet.
     */
    fun getWorksheetForSectionId(worksheetSectionId: String?): Worksheet? {
        val worksheets = getCurrentWorkspace().worksheets
        return worksheets.find { it.sections.any { j -> j.id == worksheetSectionId } }
    }

    /**
     * Section ids are searched across all worksheets; the first match wins.
     */
    fun getWorksheetSectionForId(worksheetSectionId: String): WorksheetSection? {
        var worksheets = getCurrentWorkspace().worksheets
        return worksheets.flatMap { it.sections }.firstOrNull { it.id == worksheetSectionId }
    }

    /**
     * A section that is alone in its worksheet is FILL. Otherwise its index is turned into a side
     * by SectionPosition.fromInt: in portrait 0→TOP and 1→BOTTOM, in landscape 0→LEFT and 1→RIGHT.
     * An unknown id gives null.
     */
    fun getWorksheetSectionPosition(worksheetSectionId: String): SectionPosition? {
        var worksheets = getCurrentWorkspace().worksheets
        for (worksheet in worksheets) {
            for ((index, section) in worksheet.sections.withIndex()) {
                if (section.id == worksheetSectionId) {
                    if (worksheet.sections.size == 1) {
                        return SectionPosition.FILL
                    }
                    return SectionPosition.fromInt(index, ApplicationUtility.getApplicationContext())
                }
            }
        }
        return null
    }

    /**
     * Collects sections from every worksheet whose linkSet equals the given string, in worksheet
     * order.
     */
    internal fun getWorksheetSectionsForLinkSet(linkSet: String) =
        getCurrentWorkspace().worksheets
            .flatMap { it.sections }
            .filter { linkSet == it.linkSet }

    override fun route(request: ReadingFeatureArguments, location: OpenLocation, updateHistoryAndLinkset: Boolean): Boolean {
        when (request.panelKind) {
            null, ReadingPanelKind.RESOURCE -> {
                // A panel-less (or resource, as a history entry) request is tried first as a resource URI and then as a reference
                // URI. True is returned even when neither parses or the resource is unknown, so
                // the caller treats the request as handled.
                val logosResUri = LogosResUri.tryCreate(request.requestUri)
                // A resource URI wins over a reference URI; this branch always returns true, even
                // when the resource is not recognised.
                if (logosResUri != null) {
                    val catalog = libraryCatalog

                    if (catalog.isRecognizedResourceId(logosResUri.resourceId)) {
                        // The normalised id is written over the URI's own "Id", so the stored
                        // settings and the section matching in navigateToResource use the same
                        // form.
                        val normalizedResourceId = catalog.normalizeResourceId(logosResUri.resourceId)
                        val newSettings = Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(logosResUri)
                        newSettings["Id"] = normalizedResourceId
                        navigateToResource(
                            normalizedResourceId,
                            newSettings,
                            request.targetWorksheetSectionId,
                            updateHistoryAndLinkset
                        )
                    } else {
                        // For an unrecognised resource, nothing in the model changes; only a long
                        // toast is shown.
                        val context = ApplicationUtility.getApplicationContext()
                        val message = context.getString(R.string.resource_cannot_be_opened)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                    return true
                }
                val logosRefUri = LogosRefUri.tryCreate(request.requestUri)
                // A reference URI whose reference is null is dropped silently, and the request is
                // still reported as handled.
                if (logosRefUri != null && logosRefUri.reference != null) {
                    val reference = logosRefUri.reference
                    navigateToReference(reference)
                }
                return true
            }
            ReadingPanelKind.EMULATED_TOOL -> {
                // Only "logos4" URIs that carry an "Id" parameter navigate. Others are ignored,
                // but true is still returned.
                val logosUri = LogosUri.tryCreate(request.requestUri?.toString())
                val resourceId = logosUri?.parameters?.get("Id")
                if (logosUri != null && logosUri.scheme == "logos4" && resourceId != null) {

                    val catalog = libraryCatalog

                    val normalizedResourceId = catalog.normalizeResourceId(resourceId)
                    val newSettings = ParametersDictionary()
                    // The URI segment goes under the empty key, which is the slot that the section
                    // lookups read as the section's type.
                    logosUri.segment?.let {
                        newSettings[""] = it
                    }
                    // URI parameters are copied after the segment, so a parameter with an empty
                    // name would overwrite it.
                    logosUri.parameters.entries.forEach {
                        newSettings[it.key] = it.value
                    }
                    navigateToResource(
                        normalizedResourceId,
                        newSettings,
                        request.targetWorksheetSectionId,
                        updateHistoryAndLinkset
                    )
                }

                return true
            }
            ReadingPanelKind.SEARCH,
            ReadingPanelKind.NOTES_TNG,
            ReadingPanelKind.PRAYERS,
            ReadingPanelKind.READING_PLAN_DOCUMENT,
            ReadingPanelKind.FACTBOOK,
            ReadingPanelKind.TEXT,
            ReadingPanelKind.GUIDE,
            ReadingPanelKind.BIBLE_STUDY,
            ReadingPanelKind.COMMENTARY,
            ReadingPanelKind.COMPARE_TRANSLATIONS,
            ReadingPanelKind.STUDY_NOTES,
            ReadingPanelKind.REFERENCE,
            ReadingPanelKind.PERSONALIZED_LEARNING,
            ReadingPanelKind.STUDY_PATH,
            ReadingPanelKind.TEXT_FINDER,
            ReadingPanelKind.VIDEO,
            ReadingPanelKind.SIGNS,
            ReadingPanelKind.CHARTS_MAPS -> {
                // When the mapper cannot build settings for these arguments, the request is
                // reported as not handled.
                val settings = worksheetSettingsMapper.worksheetSettingsFromReadingFeatureArguments(request)
                    ?: return false

                when (location) {
                    OpenLocation.NEW_TAB -> addWorksheet(settings, true)
                    // The new section is inserted at index 1, next to the target.
                    // splitterPositionUpdated then saves and notifies even when no worksheet holds
                    // the target section.
                    OpenLocation.SPLIT_RIGHT -> {
                        val worksheet = getWorksheetForSectionId(request.targetWorksheetSectionId)
                        if (worksheet != null) {
                            addWorksheetSection(worksheet, 1, settings)
                        }
                        splitterPositionUpdated()
                    }
                    // SPLIT_LEFT does not add a section; it loads the settings into the
                    // worksheet's first section.
                    OpenLocation.SPLIT_LEFT -> {
                        val worksheet = getWorksheetForSectionId(request.targetWorksheetSectionId)
                        if (worksheet != null) {
                            navigateToReadingFeature(settings, worksheet.sections[0].id, updateHistoryAndLinkset)
                        }
                    }
                    // SPLIT_BOTTOM loads the settings into the second section, so it needs a
                    // worksheet that already has two sections; sections[1] throws otherwise.
                    OpenLocation.SPLIT_BOTTOM -> {
                        val worksheet = getWorksheetForSectionId(request.targetWorksheetSectionId)
                        if (worksheet != null) {
                            navigateToReadingFeature(settings, worksheet.sections[1].id, updateHistoryAndLinkset)
                        }
                    }
                    OpenLocation.PREFER_CURRENT -> {
                        // A target section that still exists is reused. Otherwise the first
                        // section whose type (and template name, when one is derived) matches this
                        // panel kind is reused, and a new worksheet is added only when none
                        // exists.
                        val similarWorksheetSectionId = if (request.targetWorksheetSectionId != null &&
                                getWorksheetSectionForId(request.targetWorksheetSectionId) != null) {
                            request.targetWorksheetSectionId
                        } else {
                            val (type, templateName) = Logos4AppCommandUtility.getLogos4TypeFromReadingPanelKind(request.panelKind)
                            findSimilarWorksheetSectionOfType(type, templateName)?.id
                        }

                        if (similarWorksheetSectionId != null) {
                            navigateToReadingFeature(settings, similarWorksheetSectionId, updateHistoryAndLinkset)
                        } else {
                            addWorksheet(settings, true)
                        }
                    }
                    else -> {
                        // Other locations load the settings into the target section;
                        // navigateToReadingFeature falls back to a new worksheet when the target
                        // is null or not found.
                        navigateToReadingFeature(settings, request.targetWorksheetSectionId, updateHistoryAndLinkset)
                    }
                }

                return true
            }
            else -> {}
        }

        // Reached only by panel kinds that none of the branches above list.
        Log.i("WorkspaceManager", "Unhandled feature: ${request.panelKind}")
        return false
    }

    /**
     * Saving and the onSelected dispatch happen only when the index actually changes.
     * movingToWorksheetIndex is cleared either way, which ends the window opened by addWorksheet
     * or the navigate methods.
     */
    fun setSelectedWorksheet(index: Int) {
        getCurrentWorkspace().also {
            if (it.selectedIndex != index) {
                it.selectedIndex = index
                saveWorkspace(it)
                dispatchWorksheetsOnSelected(index)
            }
        }
        movingToWorksheetIndex = null
    }

    /**
     * Leaves selectedIndex untouched: it saves and sends onNavigated, and only when the index
     * differs from the current selection.
     */
    private fun navigateToWorksheetIndex(index: Int) {
        getCurrentWorkspace().also {
            if (it.selectedIndex != index) {
                saveWorkspace(it)
                dispatchWorksheetsOnNavigated(index)
            }
        }
    }

    /**
     * Splitter values are stored on the worksheets themselves, so this only persists the workspace
     * and tells worksheet-list observers.
     */
    fun splitterPositionUpdated() {
        val workspace = getCurrentWorkspace()
        saveWorkspace(workspace)
        dispatchWorksheetsOnSplitterPositionChanged()
    }

    fun getWorksheetSections(worksheetId: String): List<WorksheetSection>? {
        val workspace = getCurrentWorkspace()
        // Null when no worksheet has this id; the returned list is the live one, not a copy.
        return workspace.worksheets.find { j -> j.id == worksheetId }?.sections
    }

    /**
     * A placeholder worksheet with no sections, marked pending so clearPendingWorksheets removes
     * it unless something replaces it.
     */
    fun addPendingWorksheet(index: Int) {
        val worksheet = Worksheet(createId(), 0.0f, ArrayList())
        worksheet.isPending = true
        addWorksheet(index, worksheet)
    }

    /**
     * Unlike addWorksheetSection, this inserts the placeholder and saves but sends no
     * onSectionAdded. The splitter still goes to the middle.
     */
    fun addPendingWorksheetSection(worksheet: Worksheet, sectionIndex: Int) {
        val workspace = getCurrentWorkspace()
        val worksheetSection = WorksheetSection(createId(), "")
        worksheetSection.isPending = true
        worksheet.sections.add(sectionIndex, worksheetSection)
        worksheet.splitterPosition = 0.5f
        saveWorkspace(workspace)
    }

    override fun addWorksheet(settings: String) {
        addWorksheet(settings, false)
    }

    /**
     * New worksheets go directly after the selected one; addWorksheet clamps the index to the list
     * size.
     */
    override fun addWorksheet(settings: String, animate: Boolean) {
        val index = getCurrentWorkspace().selectedIndex + 1
        addWorksheet(index, settings, animate)
    }

    /**
     * With replaceCurrent the selected worksheet is removed and the new one takes its place.
     */
    fun addWorksheet(settings: String, animate: Boolean = false, replaceCurrent: Boolean) {
        val index = getCurrentWorkspace().selectedIndex
        // When no replacement is asked for, or the selected index is outside the list (for
        // example, an empty list), this falls back to inserting after the selection.
        if (!replaceCurrent || index !in getCurrentWorkspace().worksheets.indices) {
            addWorksheet(settings, animate)
            return
        }
        // Removing first lets the new worksheet take the same index, so observers get onRemoved
        // before onAdded for that position.
        removeWorksheet(index)
        addWorksheet(index, settings, animate)
    }

    fun addWorksheet(index: Int, settings: String, animate: Boolean = false) {
        val worksheet = createWorksheetWithSettings(settings)
        addWorksheet(index, worksheet, animate)
    }

    fun addWorksheet(worksheet: Worksheet) {
        val workspace = getCurrentWorkspace()
        val index = workspace.selectedIndex + 1
        addWorksheet(index, worksheet)
    }

    fun addWorksheet(index: Int, worksheet: Worksheet) {
        addWorksheet(index, worksheet, false)
    }

    /**
     * The index is clamped to the list size: with 3 worksheets, index 7 becomes 3 and appends.
     * movingToWorksheetIndex is set before onAdded is sent, so while observers handle it,
     * isWorksheetSectionShown already reports the new worksheet's sections as shown.
     * setSelectedWorksheet then selects it and clears that index.
     */
    fun addWorksheet(index: Int, worksheet: Worksheet, animate: Boolean) {
        val workspace = getCurrentWorkspace()
        val worksheetIndex = minOf(workspace.worksheets.size, index)
        movingToWorksheetIndex = worksheetIndex

        workspace.worksheets.add(worksheetIndex, worksheet)
        saveWorkspace(workspace)
        dispatchWorksheetsOnAdded(worksheetIndex, worksheet, animate)
        setSelectedWorksheet(worksheetIndex)
    }

    /**
     * Returns the index of the first worksheet that has a matching section, paired with the first
     * matching section in it, or null when nothing matches.
     */
    private fun findWorksheetIndexAndSection(sectionTest: (WorksheetSection) -> Boolean): Pair<Int, WorksheetSection>? {
        val worksheets = getCurrentWorkspace().worksheets
        val worksheetIndex = worksheets.indexOfFirst { it.sections.any(sectionTest) }
        val worksheet = worksheets.getOrNull(worksheetIndex) ?: return null
        val section = worksheet.sections.firstOrNull(sectionTest) ?: return null
        return worksheetIndex to section
    }

    /**
     * Builds app-command settings that can show this reference. The current resource is used if
     * its reference supersets intersect the reference; otherwise the first resource in the same
     * series that does. Null means neither matched.
     */
    override fun tryGetSeriesPosition(resourceId: String?, reference: IDataTypeReference): ParametersDictionary? {
        val catalog = LogosServices.getLibraryCatalog()
        val resourceInfo = catalog.getResourceInfo(resourceId, ResourceFieldSet(
                ResourceField.RESOURCE_ID,
                ResourceField.TYPE,
                ResourceField.TITLE,
                ResourceField.SERIES,
                ResourceField.USER_SERIES_TITLE,
                ResourceField.REFERENCE_SUPERSETS
        ))

        // A resource with no supersets info (or no info at all) is not checked; the reference is
        // simply sent to it, at the else branch.
        if (resourceInfo != null && resourceInfo.referenceSupersets != null) {
            Log.d("WorkspaceManager", "Looking to see if the current resource ${resourceInfo.title} supports ${reference.renderCurrentLocalePlainText()}")

            if (resourceInfo.referenceSupersets.any { it.intersectsWithConversion(reference) }) {
                Log.d("WorkspaceManager", "This resource supports that reference")
                // Command settings come from the resource id and the reference's saved string
                // form; the second argument is null here and in both other places this method
                // builds them.
                return ResourcePanelUtility.createLogos4AppCommand(resourceId, null, reference.saveToString())
            }

            // An empty best series title means there is no series to search, so the method logs
            // and returns null.
            val seriesName = resourceInfo.bestSeriesTitle
            if (seriesName.isNotEmpty()) {
                Log.d("WorkspaceManager", "This resource doesn't support that reference, but it is in series $seriesName")
                val resourceIds = CommonLogosServices.getLibraryCatalog().getRecordIdsBySeries(seriesName)
                val workspaceResourceInfos = CommonLogosServices.getLibraryCatalog().getResourceInfos(resourceIds, ResourceFieldSet(
                        ResourceField.RESOURCE_ID,
                        ResourceField.TITLE,
                        ResourceField.REFERENCE_SUPERSETS
                ))
                Log.d("WorkspaceManager", "Found ${workspaceResourceInfos.size} resources in the series named $seriesName")
                // Series members are tried in the order the catalog returns them, and the first
                // whose supersets intersect the reference wins. The current resource is not
                // excluded from this search.
                val linkedResource = workspaceResourceInfos.firstOrNull {
                    it.referenceSupersets.any {
                        reference.intersectsWithConversion(it)
                    }
                }
                if (linkedResource != null) {
                    Log.d("WorkspaceManager", "Found linked resource ${linkedResource.title}")
                    return ResourcePanelUtility.createLogos4AppCommand(linkedResource.resourceId, null, reference.saveToString())
                } else {
                    Log.d("WorkspaceManager", "This resource doesn't support the reference, and neither does any other resource in the series")
                }
            } else {
                Log.d(
                        "WorkspaceManager",
                        "Reference doesn't fall in the superset of the current resource, and there are no matching resources - ${resourceInfo.resourceId} ${resourceInfo.type} ${resourceInfo.series}"
                )
            }
        } else {
            Log.d("WorkspaceManager", "Resource doesn't have supersets, so just attempt to navigate to the requested reference")
            return ResourcePanelUtility.createLogos4AppCommand(resourceId, null, reference.saveToString())
        }

        // Reached only when the resource has supersets and neither it nor any series member covers
        // the reference.
        return null
    }

    fun buildWorksheet(settings: String): Worksheet {
        return createWorksheetWithSettings(settings)
    }

    /**
     * A null reference is ignored. Otherwise the link-set update runs on a GlobalScope coroutine,
     * so this returns before any linked section has moved.
     */
    override fun updateLinkSet(sourceWorksheetSectionId: String?, reference: IDataTypeReference?) {
        if (reference == null) {
            return
        }
        GlobalScope.launch { updateLinkSetCoroutine(sourceWorksheetSectionId, reference) }
    }

    fun isWorksheetShown(worksheetId: String): Boolean {
        // While the workspace editor is visible, no worksheet counts as shown.
        if(isWorkspaceEditorVisible()) {
            return false
        }
        val workspace = getCurrentWorkspace()
        // An unknown worksheet id gives -1 here, which matches only if selectedIndex is itself -1.
        val index = workspace.worksheets.indexOfFirst { it.id == worksheetId }
        return workspace.selectedIndex == index
    }

    /**
     * Per-worksheet observer lists keyed by worksheet id. They are cleared whenever another
     * workspace is opened or added, so section views must subscribe again.
     */
    private val worksheetObservers = LinkedHashMap<String, MutableList<WorksheetObserver>>()
    fun observeWorksheet(worksheetId: String, observer: WorksheetObserver): Subscription {
        // A worksheet id's list is created on first subscription and kept afterwards, even once it
        // is empty.
        val observers = worksheetObservers.getOrPut(worksheetId) { ArrayList() }
        observers.add(observer)
        return SubscriptionOfT(observers, observer)
    }

    override fun route(worksheetSectionId: String, request: ResourcePanelNavigationRequest, location: OpenLocation): Boolean {
        return route(worksheetSectionId, request, location, true)
    }

    /**
     * Only proceeds when the request names a primary resource and the section it came from can be
     * found; otherwise false is returned so the caller can handle it.
     */
    fun route(worksheetSectionId: String, request: ResourcePanelNavigationRequest, location: OpenLocation, updateHistoryAndLinkset: Boolean): Boolean {
        Log.i("WorkspaceManager", "route request from $worksheetSectionId for resourceId ${request.primaryResource?.resourceId} targeting worksheet section ${request.targetWorksheetSectionId}")
        val primaryResource = request.primaryResource
        if (primaryResource != null) {
            val catalog = libraryCatalog
            val normalizedResourceId = catalog.normalizeResourceId(primaryResource.resourceId)

            val currentSection = getWorksheetSectionForId(worksheetSectionId)
            if (currentSection != null) {
                // Both ids are normalised before comparing, so two spellings of the same resource
                // count as equal.
                val currentResourceId = catalog.normalizeResourceId(ParametersDictionary(currentSection.settings)["Id"])
                Log.i("WorkspaceManager", "found current worksheet section ${currentSection.id} with has resourceId $currentResourceId")
                // A PREFER_CURRENT request for the resource already in the source section returns
                // false, leaving the navigation to that section.
                if (currentResourceId == normalizedResourceId && location == OpenLocation.PREFER_CURRENT) {
                    Log.i("WorkspaceManager", "current worksheet section has the requested resourceId, defer navigation to it")
                    return false
                }

                Log.i("WorkspaceManager", "looking for a current workspace section with resource $normalizedResourceId")
                // The request is rebuilt as a resource URI and then parsed into settings, so every
                // location below gets the same parameters.
                val uri = LogosUriUtility.createLogosResUriFromResourcePanelNavigationRequest(request)
                val newSettings = Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(uri)
                when (location) {
                    // NEW_TAB drops updateHistoryAndLinkset; the new worksheet is placed after the
                    // selected one.
                    OpenLocation.NEW_TAB -> addWorksheet(newSettings.toString())
                    OpenLocation.SPLIT_RIGHT -> {
                        val worksheet = getWorksheetForSectionId(currentSection.id)
                        if (worksheet != null) {
                            addWorksheetSection(worksheet, 1, newSettings.toString())
                        }
                        splitterPositionUpdated()
                    }
                    OpenLocation.SPLIT_LEFT -> {
                        val worksheet = getWorksheetForSectionId(currentSection.id)
                        if (worksheet != null) {
                            navigateToResource(normalizedResourceId, newSettings, worksheet.sections[0].id, updateHistoryAndLinkset)
                        }
                    }
                    OpenLocation.SPLIT_BOTTOM -> {
                        val worksheet = getWorksheetForSectionId(currentSection.id)
                        if (worksheet != null) {
                            navigateToResource(normalizedResourceId, newSettings, worksheet.sections[1].id, updateHistoryAndLinkset)
                        }
                    }
                    else -> {
                        // The target section may be null; navigateToResource then reuses a section
                        // showing this resource, or adds a worksheet.
                        navigateToResource(normalizedResourceId, newSettings, request.targetWorksheetSectionId, updateHistoryAndLinkset)
                    }
                }
                return true
            }
        } else {
            // A request with only a reference starts the background reference navigation, but
            // false is still returned.
            val reference = request.reference
            if (reference != null) {
                navigateToReference(reference)
            }
        }
        return false
    }

    override fun route(request: ReadingFeatureArguments, location: OpenLocation): Boolean {
        return route(request, location, true)
    }

    override fun route(request: ReadingFeatureArguments): Boolean {
        return route(request, OpenLocation.NEW_TAB)
    }

    /**
     * Scans every default preference key under the workspace prefix. The last-used key is skipped
     * because its value is an id, not workspace JSON. "Mobile/Workspace/abc" becomes "abc" and is
     * loaded again; entries that yield null are dropped.
     */
    fun savedWorkspaces(): List<Workspace> {
        val preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
        return preferences.all
            .filterKeys { it.startsWith("Mobile/Workspace/") && it != "Mobile/Workspace/LastUsed" }
            .keys
            .map { it.replace("Mobile/Workspace/", "") }
            .mapNotNull { loadWorkspace(it) }
    }

    @SuppressLint("SimpleDateFormat")
    override fun showInWorkspaceEditor(
            settingsList: List<ParametersDictionary>,
            link: Boolean,
            splitWorksheet: Boolean,
            screenNavigator: ScreenNavigator
    ) {
        val worksheets = ArrayList<Worksheet>()
        // A split worksheet is built only when splitting is asked for and there are exactly two
        // settings; otherwise each settings entry gets its own single-section worksheet.
        if (splitWorksheet && settingsList.size == 2) {
            worksheets.add(
                    createSplitWorksheetWithSettings(
                            settingsList[0].toString(),
                            settingsList[1].toString()
                    )
            )
        } else {
            settingsList.forEach { worksheets.add(createWorksheetWithSettings(it.toString())) }
        }

        // Linking puts every section, across all new worksheets, in the same link set.
        if (link) worksheets.forEach { it.sections.forEach { j -> j.linkSet = "link-set-A" } }

        // The last-accessed time is written as an ISO-8601 UTC string with a literal Z, formatted
        // by hand.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val time = sdf.format(Date())

        val workspace = Workspace(createId(), "", 0, worksheets, time)
        // addWorkspace makes this the current workspace without first saving or clearing pending
        // items in the outgoing one, unlike openWorkspace.
        addWorkspace(workspace)

        // The editor screen is left out of navigation history.
        screenNavigator
                .buildNavigation(WorkspaceEditorScreen())
                .excludeFromHistory()
                .go()
    }

    /**
     * The order matters. Old section observers are dropped, pending placeholders are removed from
     * the outgoing workspace, and it is saved while still current. Only then is the model swapped,
     * observers are told onChanged, the last-used id is stored, and the new workspace is stamped
     * and saved.
     */
    fun openWorkspace(workspace: Workspace) {
        worksheetObservers.clear()
        clearPendingWorksheets()
        saveWorkspace(getCurrentWorkspace())

        workspaceModel = workspace
        dispatchWorkspaceChange(workspace)
        saveLastWorkspacePreference(workspace.id)

        workspaceModel?.setLastAccessed()

        saveWorkspace(workspace)
    }

    /**
     * Finds an existing worksheet with a section of the same raw Id and type, then only navigates
     * to it; its settings are left as they were. With no match, a worksheet is added after the
     * selection.
     */
    override fun openWorksheetSection(settings: String) {
        val worksheetIndex = getWorksheetIndex(settings)
        if (worksheetIndex != -1) {
            navigateToWorksheetIndex(worksheetIndex)
        } else {
            addWorksheet(settings, true)
        }
    }

    /**
     * Same as openWorksheetSection, except a match also gets the new settings, is saved, and its
     * observers are notified before navigation.
     */
    override fun updateOpenWorksheetSection(settings: String) {
        val worksheetIndex = getWorksheetIndexUpdateSettings(settings)
        if (worksheetIndex != -1) {
            navigateToWorksheetIndex(worksheetIndex)
        } else {
            addWorksheet(settings, true)
        }
    }

    /**
     * The splitter is set to the middle whatever its old value. The change is saved before
     * onSectionAdded is sent, so observers read the stored layout.
     */
    fun addWorksheetSection(worksheet: Worksheet, sectionIndex: Int, settings: String) {
        val workspace = getCurrentWorkspace()
        val worksheetSection = WorksheetSection(createId(), settings)
        worksheet.sections.add(sectionIndex, worksheetSection)
        worksheet.splitterPosition = 0.5f
        saveWorkspace(workspace)
        dispatchWorksheetSectionOnAdded(worksheet.id, sectionIndex, worksheet)
    }

    /**
     * Every section whose raw Id equals the incoming Id gets the whole settings string, and the
     * count is returned. Nothing is saved or dispatched here. When the settings carry no Id,
     * sections without one match too, since null equals null.
     */
    override fun updateAllWorksheetSectionSettings(settings: String): Int {
        val parameters = ParametersDictionary(settings)
        val resourceId = parameters["Id"]

        var foundSections = 0
        val worksheets = getCurrentWorkspace().worksheets
        for (worksheet in worksheets) {
            val sectionsToUpdate = worksheet.sections.filter {
                val sectionParameters = ParametersDictionary(it.settings)
                val sectionResourceId = sectionParameters["Id"]
                sectionResourceId == resourceId
            }
            sectionsToUpdate.forEach {
                it.settings = settings
                foundSections++
            }
        }
        return foundSections
    }

    override fun updateWorksheetSectionSettings(worksheetSectionId: String, settings: String) {
        val section = getWorksheetSectionForId(worksheetSectionId) ?: return
        // Identical settings return early, so no save is scheduled for a no-op.
        if (section.settings == settings) {
            return
        }
        // Saves but sends no onSectionChanged; callers that need views refreshed use
        // updateAndGoToSection.
        section.settings = settings
        saveCurrentWorkspace()
    }

    /**
     * Arguments the mapper cannot turn into settings are logged, and nothing changes.
     */
    fun updateAndGoToSection(
        worksheetSection: WorksheetSection,
        readingFeatureArguments: ReadingFeatureArguments,
        updateHistoryAndLinkset: Boolean,
    ) {
        val settings = worksheetSettingsMapper.worksheetSettingsFromReadingFeatureArguments(readingFeatureArguments)
        if (settings != null) {
            updateAndGoToSection(worksheetSection, settings, updateHistoryAndLinkset)
        } else {
            Log.e("WorkspaceManager", "Could not go to $readingFeatureArguments")
        }
    }

    override fun updateAndGoToSection(
            worksheetSection: WorksheetSection,
            settings: String,
            updateHistoryAndLinkset: Boolean?,
    ) {
        // Settings are stored first, so observers that read the section in onSectionChanged see
        // the new values. After that the worksheet is navigated to.
        updateWorksheetSectionSettings(worksheetSection.id, settings)
        val worksheet = getWorksheetForSectionId(worksheetSection.id)
        if (worksheet != null) {
            dispatchWorksheetSectionOnChanged(worksheet.id, worksheetSection, updateHistoryAndLinkset)
            // indexOf is by equality on the worksheet found above; navigateToWorksheetIndex does
            // nothing when that index is already selected.
            val worksheetIndex = getCurrentWorkspace().worksheets.indexOf(worksheet)
            navigateToWorksheetIndex(worksheetIndex)
        }
    }

    /**
     * removeAt throws for an index outside the list. selectedIndex is not adjusted here, so it may
     * point past the end or at a different worksheet afterwards.
     */
    fun removeWorksheet(index: Int) {
        val workspace = getCurrentWorkspace()
        workspace.worksheets.removeAt(index)
        saveWorkspace(workspace)
        dispatchWorksheetsOnRemoved(index)
    }

    /**
     * After a section is removed, the splitter goes back to 0, the single-pane value used when
     * worksheets are created. Both section and splitter observers are told.
     */
    fun removeWorksheetSection(index: Int, sectionIndex: Int) {
        val workspace = getCurrentWorkspace()
        val worksheet = workspace.worksheets[index]
        worksheet.sections.removeAt(sectionIndex)
        worksheet.splitterPosition = 0f
        saveWorkspace(workspace)
        dispatchWorksheetSectionOnRemoved(worksheet.id, sectionIndex)
        dispatchWorksheetsOnSplitterPositionChanged()
    }

    /**
     * Sections are matched with ==. Any capture file named in the settings is deleted first.
     * Removing the last section of a worksheet removes the whole worksheet rather than leaving it
     * empty.
     */
    fun removeWorksheetSection(section: WorksheetSection) {
        val worksheets = getCurrentWorkspace().worksheets
        for ((worksheetIndex, worksheet) in worksheets.withIndex()) {
            for ((index, j) in worksheet.sections.withIndex()) {
                if (j == section) {
                    deletePhoto(section.settings)
                    if (worksheet.sections.size > 1) {
                        removeWorksheetSection(worksheetIndex, index)
                    } else {
                        removeWorksheet(worksheetIndex)
                    }
                    return
                }
            }
        }
    }

    override fun removeWorksheetSectionsWithDocumentId(documentId: String): Int {
        val searchParams = ParametersDictionary("", "Resource") // a resource's search: any section with this Id, whatever its type
        searchParams.put("Id", documentId)
        val searchSettings = searchParams.toString()


        // Each pass searches again from the start, because removing a section can remove its
        // worksheet and shift the lists. The count is of sections removed.
        var worksheetsRemoved = 0
        var wsSection = findSimilarResourceWorksheetSection(searchSettings)
        while (wsSection != null) {
            removeWorksheetSection(wsSection)
            wsSection = findSimilarResourceWorksheetSection(searchSettings)
            worksheetsRemoved++
        }

        return worksheetsRemoved
    }

    /**
     * Only swaps and saves; observers hear about the move through updateWorksheetPosition.
     */
    fun swapWorksheetPositions(fromPosition: Int, toPosition: Int) {
        val workspace = getCurrentWorkspace()
        Collections.swap(workspace.worksheets, fromPosition, toPosition)
        saveWorkspace(workspace)
    }

    /**
     * Unknown section ids are ignored, and no section observers are told about the new link set.
     */
    fun updateWorksheetSectionLinkSet(worksheetSectionId: String, linkSet: String?) {
        getWorksheetSectionForId(worksheetSectionId)?.apply {
            this.linkSet = linkSet
            getCurrentWorkspace().apply {
                saveWorkspace(this)
            }
        }
    }

    /**
     * Does not reorder the list. It reads the worksheet already at toPosition, so the list must
     * hold it there before this is called. Observers then get a remove at fromPosition followed by
     * an add at toPosition.
     */
    fun updateWorksheetPosition(fromPosition: Int, toPosition: Int) {
        val workspace = getCurrentWorkspace()
        dispatchWorksheetsOnRemoved(fromPosition)
        val worksheet = workspace.worksheets[toPosition]
        dispatchWorksheetsOnAdded(toPosition, worksheet, false)
        saveWorkspace(workspace)
    }

    /**
     * Tells only that worksheet's section observers; nothing is saved here.
     */
    fun worksheetSectionUpdated(section: WorksheetSection) {
        val worksheet = getWorksheetForSectionId(section.id)
        if (worksheet != null) {
            dispatchWorksheetSectionOnChanged(worksheet.id, section)
        }
    }

    fun findSimilarResourceWorksheetSection(settings: String): WorksheetSection? {
        val params = ParametersDictionary(settings)
        // Settings without a type (the empty key) never match anything.
        val type = params[""] ?: return null

        // Non-resource types are matched by type and TemplateName. Resources are matched by raw,
        // unnormalised Id only, whatever the type of the section holding it.
        if (type != "Resource") {
            return findSimilarWorksheetSectionOfType(type, params["TemplateName"])
        } else {
            val resourceId = params["Id"]

            val worksheets = getCurrentWorkspace().worksheets
            for (worksheet in worksheets) {
                for (worksheetSection in worksheet.sections) {
                    val parametersDictionary = ParametersDictionary(worksheetSection.settings)
                    val sectionResourceId = parametersDictionary["Id"]
                    if (sectionResourceId == resourceId) {
                        return worksheetSection
                    }
                }
            }
        }

        return null
    }

    /**
     * Returns the first section in worksheet order whose type matches; a null optionalGuideType
     * accepts any template name.
     */
    override fun findSimilarWorksheetSectionOfType(type: String, optionalGuideType: String?): WorksheetSection? {
        val worksheets = getCurrentWorkspace().worksheets
        for (worksheet in worksheets)
            for (worksheetSection in worksheet.sections) {
                val settings = worksheetSection.settings
                val params = ParametersDictionary(settings)
                if (params[""] == type &&
                    (optionalGuideType == null || optionalGuideType == params["TemplateName"])) {
                    return worksheetSection
                }
            }

        return null
    }

    /**
     * The counter starts at -1 and is raised once per worksheet before its sections are checked,
     * so the first worksheet reports 0. Id and type are compared raw.
     */
    fun getWorksheetIndex(settings: String): Int {
        var worksheetIndex = -1

        var parameters = ParametersDictionary(settings)
        val newSettingsResourceId = parameters["Id"]
        val newSettingsType = parameters[""]

        val worksheets = getCurrentWorkspace().worksheets
        for (worksheet in worksheets) {
            worksheetIndex++
            for (worksheetSection in worksheet.sections) {
                parameters = ParametersDictionary(worksheetSection.settings)
                val resourceId = parameters["Id"]
                val type = parameters[""]
                if (resourceId == newSettingsResourceId && newSettingsType == type) {
                    return worksheetIndex
                }
            }
        }

        return -1
    }

    fun getWorksheetIndexUpdateSettings(settings: String): Int {
        var worksheetIndex = -1

        var parameters = ParametersDictionary(settings)
        // Only the incoming Id is normalised. Section Ids are compared as stored, so a section
        // stored under another spelling of the same resource is not found here.
        val newSettingsResourceId = libraryCatalog.normalizeResourceId(parameters["Id"])
        val newSettingsType = parameters[""]
        val newSettingsTemplateName = parameters["TemplateName"]

        val worksheets = getCurrentWorkspace().worksheets
        for (worksheet in worksheets) {
            worksheetIndex++
            for (worksheetSection in worksheet.sections) {
                val parametersDictionary = ParametersDictionary(worksheetSection.settings)
                val resourceId = parametersDictionary["Id"]
                val type = parametersDictionary[""]
                val templateName = parametersDictionary["TemplateName"]

                if (resourceId == newSettingsResourceId &&
                        type == newSettingsType &&
                        templateName == newSettingsTemplateName) {
                    // The first section matching Id, type and template name takes the new
                    // settings. It is saved, its observers are notified, and its worksheet's index
                    // is returned.
                    worksheetSection.settings = settings
                    saveCurrentWorkspace()
                    getWorksheetForSectionId(worksheetSection.id)
                            ?.apply {
                                dispatchWorksheetSectionOnChanged(this.id, worksheetSection)
                            }

                    return worksheetIndex
                }
            }
        }

        return -1
    }

    /**
     * Matches sections by type and capture file path, with the same zero-based worksheet counting
     * as getWorksheetIndex.
     */
    fun getReferenceScannerWorksheetIndex(settings: String): Int {
        var worksheetIndex = -1

        var parameters = ParametersDictionary(settings)
        val newSettingsType = parameters[""]
        val newSettingsFilename = parameters["CaptureFileLocation"]

        val worksheets = getCurrentWorkspace().worksheets
        for (worksheet in worksheets) {
            worksheetIndex++
            for (worksheetSection in worksheet.sections) {
                val parametersDictionary = ParametersDictionary(worksheetSection.settings)
                val type = parametersDictionary[""]
                val filename = parametersDictionary["CaptureFileLocation"]

                if (type == newSettingsType && filename == newSettingsFilename) {
                    return worksheetIndex
                }
            }
        }

        return -1
    }

    fun clearPendingWorksheets() {
        val workspace = getCurrentWorkspace()
        // Worksheets are walked from the end so that removing one does not shift the indices still
        // to be visited. A worksheet that is pending, or whose sections are all pending, is
        // removed whole.
        for (i in workspace.worksheets.size - 1 downTo 0) {
            val worksheet = workspace.worksheets[i]
            if (worksheet.isPending ||
                worksheet.isEverySectionPending) {
                removeWorksheet(i)
            } else (worksheet.sections.size - 1 downTo 0)
                    .asSequence()
                    .filter { worksheet.sections[it].isPending }
                    .forEach { removeWorksheetSection(i, it) }
        }
    }

    /**
     * Plain list: it is iterated directly during dispatch, so it is best left unchanged while
     * onUpdated or onChanged runs.
     */
    private val workspaceObservers = mutableListOf<WorkspaceObserver>()
    fun observeWorkspace(observer: WorkspaceObserver): Subscription {
        workspaceObservers.add(observer)
        return SubscriptionOfT(workspaceObservers, observer)
    }

    /**
     * Copy-on-write, so an observer can unsubscribe, or a new one subscribe, while a dispatch loop
     * is iterating.
     */
    private val worksheetsObservers = CopyOnWriteArrayList<WorksheetsObserver>()
    fun observeWorksheets(observer: WorksheetsObserver): Subscription {
        worksheetsObservers.add(observer)
        return SubscriptionOfT(worksheetsObservers, observer)
    }

    /**
     * Set by addWorksheet and the navigate methods before selection, and cleared by
     * setSelectedWorksheet.
     */
    private var movingToWorksheetIndex: Int? = null
    override fun isWorksheetSectionShown(sectionId: String): Boolean {
        if(isWorkspaceEditorVisible()) {
            return false
        }

        val worksheet = getWorksheetForSectionId(sectionId)
        val index = getCurrentWorkspace().worksheets.indexOf(worksheet)
        val selectedIndex = getCurrentWorkspace().selectedIndex
        // A section counts as shown when its worksheet is selected, or when it is the worksheet
        // being moved to. With no selection pending, only the selected worksheet counts.
        return if (selectedIndex == index) { true } else movingToWorksheetIndex?.let {
            index == it } ?: false
    }

    /**
     * A null or unknown section id gives null; an unknown id parses empty settings, so no "Id" is
     * found.
     */
    override fun getResourceInSection(sectionId: String?): String? {
        if (sectionId == null) {
            return null
        }

        val workspaceSection = getWorksheetSectionForId(sectionId)
        val parameters = ParametersDictionary(workspaceSection?.settings)

        return parameters["Id"]
    }

    override fun getNumberOfWorksheetSections(sectionId: String): Int {
        val worksheet = getWorksheetForSectionId(sectionId)
        // -1 signals that no worksheet holds this section.
        return worksheet?.sections?.size ?: -1
    }

    override fun getSectionNumberInWorksheet(sectionId: String): Int {
        val worksheet = getWorksheetForSectionId(sectionId)
        // Zero-based position of the section in its worksheet, or -1 when the section is unknown.
        return worksheet?.sections?.indexOf(getWorksheetSectionForId(sectionId)) ?: -1
    }

    override fun goToNotesWorksheet(settings: String) {
        val params = ParametersDictionary(settings)
        // Only the last entry of the comma-separated screen history decides which screen was
        // current.
        val tabStr = params["NotesScreenHistory"]?.split(",")?.last()
        val id = params["NotesId"]
        if(tabStr != NotesScreenType.NOTE.name || id == null) {
            // only go to the editor if it is the current tab
            addWorksheet(settings, true)
            return
        }

        // The selected worksheet is searched first, so an open notes section there is reused
        // before one in another tab. The full scan below covers the rest and also looks at the
        // selected worksheet again.
        val workspace = getCurrentWorkspace()
        workspace.worksheets.getOrNull(workspace.selectedIndex)?.sections?.let {
            for (section in it) {
                if(checkSectionForNotesTool(section, settings, workspace.selectedIndex)) {
                    return
                }
            }
        }

        workspace.worksheets.forEachIndexed { index, worksheet ->
            for (section in worksheet.sections) {
                if(checkSectionForNotesTool(section, settings, index)) {
                    return
                }
            }
        }

        addWorksheet(settings, true)
    }

    /**
     * History is always written. An empty or null id leaves any stored NotesId in place. The
     * workspace is saved even when the section is not found.
     */
    override fun updateNotesSettings(sectionId: String, screenHistory: String, id: String?) {
        val worksheetSection = getWorksheetSectionForId(sectionId)
        val params = ParametersDictionary(worksheetSection?.settings)
        params.put("NotesScreenHistory", screenHistory)
        if(!id.isNullOrEmpty())  {
            params.put("NotesId", id)
        }
        if(worksheetSection != null) {
            worksheetSection.settings = params.toString()
        }
        saveCurrentWorkspace()
    }

    /**
     * Only the first NotesTNG section reached is reused. It takes the whole settings string, is
     * saved, notifies its observers, and its worksheet is navigated to.
     */
    private fun checkSectionForNotesTool(worksheetSection: WorksheetSection, settings: String, index: Int): Boolean {
        val params = ParametersDictionary(worksheetSection.settings)
        if(params[""] == "NotesTNG") {
            worksheetSection.settings = settings
            saveCurrentWorkspace()
            getWorksheetForSectionId(worksheetSection.id)?.apply {
                dispatchWorksheetSectionOnChanged(this.id, worksheetSection)
            }

            navigateToWorksheetIndex(index)
            return true
        }
        return false
    }

    /**
     * Null or empty ids never count as equal. Otherwise exact equality is checked first, and
     * normalisation through the catalog only runs when that fails.
     */
    internal fun resourceIdsAreEqual(one: String?, two: String?): Boolean {
        if (one.isNullOrEmpty() || two.isNullOrEmpty()) return false

        return (one == two) || libraryCatalog.normalizeResourceId(one) == libraryCatalog.normalizeResourceId(two)
    }

    /**
     * A target that is null or no longer exists falls back to a new worksheet after the selection.
     * Otherwise that section is overwritten and its worksheet is selected.
     */
    private fun navigateToReadingFeature(settings: String, targetWorksheetSectionId: String?, updateHistoryAndLinkset: Boolean? = true) {
        val (index, section) = findWorksheetIndexAndSection { it.id == targetWorksheetSectionId } ?: run {
            addWorksheet(settings, true)
            return
        }

        // Set before observers are told, so the changed section already reports itself as shown
        // while they handle onSectionChanged.
        movingToWorksheetIndex = index
        section.settings = settings
        saveCurrentWorkspace()
        getWorksheetForSectionId(section.id)?.also {
            dispatchWorksheetSectionOnChanged(it.id, section, updateHistoryAndLinkset)
        }
        setSelectedWorksheet(index)
    }

    internal fun navigateToResource(resourceId: String, settings: ParametersDictionary, targetWorksheetSectionId: String? = null, updateHistoryAndLinkset: Boolean? = true) {
        // Prefer the targeted worksheet section
        var result = targetWorksheetSectionId?.let {
            Log.i("WorkspaceManager", "looking for worksheet section $targetWorksheetSectionId to process navigation request")
            val test: (WorksheetSection) -> Boolean = { section -> section.id == targetWorksheetSectionId }

            findWorksheetIndexAndSection(test)
        }

        // Otherwise reuse any worksheet section already showing the same resource
        result = result ?: run {
            Log.i("WorkspaceManager", "looking for a current workspace section with resourceId $resourceId to replace with $settings")

            val test: (WorksheetSection) -> Boolean = { section ->
                resourceIdsAreEqual(ParametersDictionary(section.settings)["Id"], resourceId)
            }

            findWorksheetIndexAndSection(test)
        }

        // The chosen section takes the full settings and is saved and reported to its observers,
        // then its worksheet is selected. Because the moving index is set first, the views count
        // it as shown throughout.
        if (result != null) {
            val (index, section) = result
            movingToWorksheetIndex = index

            Log.i("WorkspaceManager", "worksheet section ${section.id} at index $index selected to process the resource request")
            Log.i("WorkspaceManager", "updated worksheet section ${section.id} with settings: $settings")
            section.settings = settings.toString()
            saveCurrentWorkspace()
            getWorksheetForSectionId(section.id)?.also {
                dispatchWorksheetSectionOnChanged(it.id, section, updateHistoryAndLinkset)
            }
            setSelectedWorksheet(index)
        } else {
            Log.i("WorkspaceManager", "no existing worksheet found for resource $resourceId, create a new worksheet with settings: $settings")
            // With no target and no section showing an equal resource id, the settings open in a
            // new worksheet after the selection.
            addWorksheet(settings.toString(), true)
        }
    }

    private fun navigateToReference(reference: IDataTypeReference) {
        Log.i("WorkspaceManager", "request to navigate to reference: ${reference.saveToString()}")
        // The reference work runs on a GlobalScope coroutine, so the caller returns before any
        // section changes.
        GlobalScope.launch { navigateToReferenceCoroutine(reference) }
    }

    /**
     * A missing or empty CaptureFileLocation means no file is involved. An existing file is
     * deleted, and the result of the delete is ignored.
     */
    private fun deletePhoto(settings: String) {
        val captureFileLocation = ParametersDictionary(settings)["CaptureFileLocation"]
        if (captureFileLocation.isNullOrEmpty())
            return
        val captureFile = File(captureFileLocation)
        if (captureFile.exists()) {
            captureFile.delete()
        }
    }

    /**
     * Does nothing before a workspace has been loaded or set.
     */
    internal fun saveCurrentWorkspace() {
        workspaceModel?.let {
            saveWorkspace(it)
        }
    }

    /**
     * Saves the new workspace before it becomes current. Section observers of the old one are
     * dropped, and workspace observers get onChanged.
     */
    private fun addWorkspace(workspace: Workspace) {
        worksheetObservers.clear()
        saveWorkspace(workspace)

        workspaceModel = workspace
        dispatchWorkspaceChange(workspace)
        saveLastWorkspacePreference(workspace.id)
    }

    /**
     * Reads the JSON for this id from the default preferences. A missing key passes null to
     * JsonUtility.fromJson.
     */
    private fun loadWorkspace(id: String): Workspace? {
        val key = createPreferenceKey(id)

        val context = ApplicationUtility.getApplicationContext()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val json = sharedPreferences.getString(key, null)

        return JsonUtility.fromJson(json, Workspace::class.java)
    }

    /**
     * Observers get onUpdated at once, but the write happens later on a GlobalScope coroutine, so
     * it can finish after this returns.
     */
    private fun saveWorkspace(workspace: Workspace) {
        GlobalScope.launch {
            saveWorkspaceCoroutine(workspace)
        }
        dispatchWorkspaceUpdate(workspace)
    }

    /**
     * Shares its prefix with the last-used key, which is why savedWorkspaces filters that key out
     * by name.
     */
    internal fun createPreferenceKey(workspaceId: String): String {
        return "Mobile/Workspace/$workspaceId"
    }

    private fun dispatchWorkspaceUpdate(workspace: Workspace) {
        workspaceObservers.forEach { it.onUpdated(workspace) }
    }

    private fun dispatchWorkspaceChange(workspace: Workspace) {
        workspaceObservers.forEach { it.onChanged(workspace) }
    }

    private fun dispatchWorksheetsOnAdded(index: Int, worksheet: Worksheet, animate: Boolean) {
        worksheetsObservers.forEach { it.onAdded(index, worksheet, animate) }
    }

    private fun dispatchWorksheetsOnRemoved(index: Int) {
        worksheetsObservers.forEach { it.onRemoved(index) }
    }

    private fun dispatchWorksheetsOnSelected(index: Int) {
        worksheetsObservers.forEach { it.onSelected(index) }
    }

    private fun dispatchWorksheetsOnSplitterPositionChanged() {
        worksheetsObservers.forEach { it.onSplitterPositionChanged() }
    }

    private fun dispatchWorksheetsOnNavigated(index: Int) {
        worksheetsObservers.forEach { it.onNavigated(index) }
    }

    private fun dispatchWorksheetSectionOnAdded(worksheetId: String, index: Int, worksheet: Worksheet) {
        // Worksheets that nobody has subscribed to are skipped. The list is copied before
        // iterating, so observers may unsubscribe during the callback.
        val observers = worksheetObservers[worksheetId] ?: emptyList()
        observers.toList().forEach { it.onSectionAdded(index, worksheet) }
    }

    private fun dispatchWorksheetSectionOnRemoved(worksheetId: String, worksheetIndex: Int) {
        val observers = worksheetObservers[worksheetId] ?: emptyList()
        observers.toList().forEach { it.onSectionRemoved(worksheetIndex) }
    }

    /**
     * A null updateHistoryAndLinkset is passed on as true, so only an explicit false suppresses
     * history and link-set updates.
     */
    internal fun dispatchWorksheetSectionOnChanged(worksheetId: String, worksheetSection: WorksheetSection, updateHistoryAndLinkset: Boolean? = true) {
        val observers = worksheetObservers[worksheetId] ?: emptyList()
        observers.toList().forEach { it.onSectionChanged(worksheetSection, updateHistoryAndLinkset ?: true) }
    }

    /**
     * Rebuilds a workspace from the older ReadActivity preferences. Nothing is built without a
     * first pane resource id. A second pane adds a second section, and linking follows
     * LINK_PANELS, defaulting to the product setting.
     */
    private fun loadLegacyWorkspace(): Workspace? {
        val context = ApplicationUtility.getApplicationContext()
        val activitySharedPreferences = context.getSharedPreferences("com.solvolio.commonlogos.ReadActivity", Context.MODE_PRIVATE)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val productConfiguration = CommonLogosServices.getProductConfiguration()
        val linkPanelsEnabled = sharedPreferences.getBoolean("LINK_PANELS", productConfiguration.isPanelLinkingOnByDefault)

        val firstResourceId = activitySharedPreferences.getString("FirstPaneResourceId", null)
        val firstReference = activitySharedPreferences.getString("FirstPaneReference", null)
        val secondResourceId = activitySharedPreferences.getString("SecondPaneResourceId", null)
        val secondReference = activitySharedPreferences.getString("SecondPaneReference", null)

        firstResourceId?.let {
            val sections = ArrayList<WorksheetSection>()

            val firstSection = createSection(it, firstReference)
            sections.add(firstSection)

            secondResourceId?.also {
                val secondSection = createSection(it, secondReference)
                sections.add(secondSection)
            }

            if (linkPanelsEnabled) {
                sections.forEach {
                    it.linkSet = "link-set-A"
                }
            }

            // Two panes start with a centred splitter, and a single pane uses 0.
            val splitterPosition = if (sections.size > 1) 0.5f else 0.0f
            val worksheet = Worksheet(createId(), splitterPosition, sections)

            val productConfiguration = CommonLogosServices.getProductConfiguration()
            return Workspace(createId(), productConfiguration.productName, 0, arrayListOf(worksheet), null)
        }

        return null
    }

    /**
     * Three worksheets: the default Bible, the study Bible, and both side by side in a split
     * worksheet.
     */
    private fun createDefaultWorkspace(): Workspace {
        val productConfiguration = CommonLogosServices.getProductConfiguration()

        val mainResourceId = productConfiguration.defaultBibleResourceId
        val studyResourceId = productConfiguration.studyBibleResourceId

        val mainWorksheet = createWorksheet(mainResourceId)
        val studyWorksheet = createWorksheet(studyResourceId)
        val splitWorksheet = createSplitWorksheet(mainResourceId, studyResourceId)

        val workspaceName = ApplicationUtility.getApplicationContext().resources.getString(R.string.workspace_default_name)
        return Workspace(createId(), workspaceName, 0, arrayListOf(mainWorksheet, studyWorksheet, splitWorksheet), null)
    }

    /**
     * Uses the user's preferred Bible from the key-link manager rather than the product's default
     * Bible.
     */
    private fun createPreferredBibleWorkspace(): Workspace {
        val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        val mainResourceId = keyLinkManager.getPreferredBibleResourceId()
        val mainWorksheet = createWorksheet(mainResourceId)

        val workspaceName = ApplicationUtility.getApplicationContext().resources.getString(R.string.workspace_default_name)
        return Workspace(createId(), workspaceName, 0, arrayListOf(mainWorksheet), null)
    }

    /**
     * Each distinct "Id" across all sections, in first-seen order; sections without an Id are
     * skipped.
     */
    override fun getOpenResourceIds(): List<String> {
        return getCurrentWorkspace().worksheets
                .flatMap { it.sections }
                .mapNotNull { ParametersDictionary(it.settings)["Id"] }
                .distinct()
    }

    /**
     * Same single-worksheet layout as the preferred-Bible workspace, but with the product's
     * default Bible.
     */
    private fun createBibleWorkspace(): Workspace {
        val productConfiguration = CommonLogosServices.getProductConfiguration()
        val mainResourceId = productConfiguration.defaultBibleResourceId
        val mainWorksheet = createWorksheet(mainResourceId)

        val workspaceName = ApplicationUtility.getApplicationContext().resources.getString(R.string.workspace_default_name)
        return Workspace(createId(), workspaceName, 0, arrayListOf(mainWorksheet), null)
    }

    @JvmStatic
    fun createId(): String {
        return UUID.randomUUID().toString()
    }

    @JvmStatic
    fun createSection(resourceId: String, reference: String? = null): WorksheetSection {
        val settings = ResourcePanelUtility.createLogos4AppCommand(resourceId, null, reference)
        return WorksheetSection(createId(), settings.toString())
    }

    private fun createWorksheet(resourceId: String, reference: String? = null): Worksheet {
        val section = createSection(resourceId, reference)
        return Worksheet(createId(), 0.0f, arrayListOf(section))
    }

    private fun createWorksheetWithSettings(settings: String): Worksheet {
        val worksheetSection = WorksheetSection(createId(), settings)
        return Worksheet(createId(), 0.0f, arrayListOf(worksheetSection))
    }

    private fun createSplitWorksheetWithSettings(settings1: String, settings2: String): Worksheet {
        val worksheetSection1 = WorksheetSection(createId(), settings1)
        val worksheetSection2 = WorksheetSection(createId(), settings2)
        return Worksheet(createId(), 0.5f, arrayListOf(worksheetSection1, worksheetSection2))
    }

    /**
     * Two sections with a splitter at the middle; the two sections are not linked.
     */
    private fun createSplitWorksheet(resourceIdOne: String, resourceIdTwo: String): Worksheet {
        val sectionOne = createSection(resourceIdOne)
        val sectionTwo = createSection(resourceIdTwo)
        return Worksheet(createId(), 0.5f, arrayListOf(sectionOne, sectionTwo))
    }

    @JvmStatic
    fun createWorkspaceWithLinkedResources(title: String, resourceIdOne: String, resourceIdTwo: String?, reference: String?): Workspace {
        val sections: MutableList<WorksheetSection> = mutableListOf(createSection(resourceIdOne, reference))
        if (resourceIdTwo != null)
            sections.add(createSection(resourceIdTwo, reference))

        sections.forEach { it.linkSet = "link-set-A" }
        return Workspace(createId(), title, 0, arrayListOf(Worksheet(createId(), 0.5f, sections)), null)
    }

    /**
     * Runs on a GlobalScope coroutine, so the last-used id may be stored after the workspace
     * change it belongs to.
     */
    private fun saveLastWorkspacePreference(workspaceId: String) {
        GlobalScope.launch {
            saveLastWorkspacePreferenceCoroutine(workspaceId)
        }
    }

    /**
     * Loads every saved workspace. Each one whose upgradeIfNecessary reports a change is saved
     * again, which also sends onUpdated to workspace observers.
     */
    private fun upgradeSavedWorkspacesIfNecessary() {
        savedWorkspaces().forEach {
            if (it.upgradeIfNecessary()) {
                Log.i("WorkspaceManager", "Save model ${it.id} after upgrading")
                saveWorkspace(it)
            }
        }
    }

    private fun pruneSavedWorkspacesIfNecessary() {
        GlobalScope.launch { pruneSavedWorkspacesCoroutine() }
    }

    internal fun deleteWorkspace(workspace: Workspace) {
        // Builds the same key as createPreferenceKey; removal from preferences happens on a
        // GlobalScope coroutine.
        val key = "Mobile/Workspace/${workspace.id}"
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
        GlobalScope.launch { removeWorkspacePreference(sharedPreferences, key) }
    }

    /**
     * Serialises the current workspace, loading it first if the cache is empty.
     */
    override fun getCurrentWorkspaceAsJson(): String {
        return JsonUtility.toPrettyJson(getCurrentWorkspace())
    }

    private var isWorkspaceEditorVisible = false
    override fun isWorkspaceEditorVisible(): Boolean = isWorkspaceEditorVisible
    override fun setWorkspaceEditorVisible(isWorkspaceEditorVisible: Boolean) {
        // The object name qualifies the property because the parameter has the same name.
        WorkspaceManager.isWorkspaceEditorVisible = isWorkspaceEditorVisible
    }

    /**
     * An object's initialisers run top to bottom, so this block stays below every property it
     * reaches (the observer lists saving dispatches to). Pruning is launched in the background;
     * upgrading runs inline.
     */
    init {
        // Runs once, when the object is first touched, so that first access also loads every saved
        // workspace.
        upgradeSavedWorkspacesIfNecessary()
        pruneSavedWorkspacesIfNecessary()
    }

    /**
     * onUpdated follows every save of the current model; onChanged follows a switch to another
     * workspace.
     */
    interface WorkspaceObserver {
        fun onUpdated(workspace: Workspace)
        fun onChanged(workspace: Workspace)
    }

    /**
     * Worksheet-list events carry the affected index; onNavigated asks for a worksheet to be
     * brought into view without selectedIndex having been set.
     */
    interface WorksheetsObserver {
        fun onSelected(selectedIndex: Int)
        fun onNavigated(selectedIndex: Int)
        fun onAdded(index: Int, worksheet: Worksheet, animate: Boolean)
        fun onRemoved(index: Int)
        fun onSplitterPositionChanged()
    }

    /**
     * Registered per worksheet id through observeWorksheet, and only notified about that
     * worksheet's sections.
     */
    interface WorksheetObserver {
        fun onSectionAdded(index: Int, worksheet: Worksheet)
        fun onSectionRemoved(worksheetIndex: Int)
        fun onSectionChanged(worksheetSection: WorksheetSection, updateHistoryAndLinkset: Boolean)
    }

    /**
     * Screen placement of a section; fromInt turns a zero-based section index into a side, based
     * on orientation.
     */
    enum class SectionPosition {
        TOP, BOTTOM, LEFT, RIGHT, FILL;

        companion object {
            /**
             * The values array is cached once instead of being rebuilt on every lookup.
             */
            private val values = values()
            /**
             * In landscape the index is offset by LEFT's ordinal (2), so 0→LEFT and 1→RIGHT; in
             * portrait 0→TOP and 1→BOTTOM. An index with no matching ordinal gives null.
             */
            fun fromInt(value: Int, context: Context) = values.firstOrNull {
                it.ordinal == value +
                    when(context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        true -> LEFT.ordinal
                        false -> 0
                    }
            }
        }
    }
}
