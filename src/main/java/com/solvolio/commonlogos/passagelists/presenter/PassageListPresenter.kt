/*
 * Drives a passage list screen. load fetches the list through PassageListDao in a coroutine,
 * resolves the translation, builds groups of passages with preview text, and then gives the view a
 * new adapter on the main thread. Adding, deleting and renaming go to the dao the same way and
 * then reload or retitle on the main thread. The row mode is stored once for every list, and the
 * translation is stored per document id. Nothing loads until initialize, and close drops the
 * adapter and cancels running jobs.
 */
package com.solvolio.commonlogos.passagelists.presenter

import android.preference.PreferenceManager
import com.lansavio.passagelistsapi.models.PassageListDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.model.PassageGroup
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListItemClickListener
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListView
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows one passage list document: its passages (grouped) with their text in the chosen translation, sorted by the
 * user's order or by reference, in compact or medium rows; adds, selects and deletes passages and renames the list.
 */
class PassageListPresenter(
    private val view: IPassageListView,
    private val initialDocumentInfo: IDocumentInfo?
) : CoroutineScopeBase(), IPassageListItemClickListener {
    enum class PassageListMode { COMPACT, MEDIUM }

    private val dao = PassageListDao()
    private val context = ApplicationUtility.getApplicationContext()
    private var documentInfo = initialDocumentInfo
    /**
     * Any stored string that isn't an enum entry name makes valueOf throw. With nothing stored,
     * the mode is MEDIUM.
     */
    private var mode = PassageListMode.valueOf(preferences.getString(MODE_KEY, PassageListMode.MEDIUM.name)!!)
    private var sortOrder = SortOrder.NONE
    private var inSelect = false
    private var lastAddedPassage: IBibleReference? = null
    /**
     * Maps each shown passage to the reference string saved in the list, which deletePassages
     * needs to name the items to remove. Each load replaces it whole.
     */
    private var passages: Map<PassageData, String> = emptyMap()

    /**
     * The index of the sort order in the sort menu: 0 the user's order, 1 by reference.
     */
    val selectedSort: Int
        get() = if (sortOrder == SortOrder.REFERENCE) 1 else 0

    fun initialize() {
        view.setListMode(mode)
        load()
    }

    fun close() {
        // Drops the adapter, which holds this presenter as its click listener.
        view.setAdapter(null)
        cancelJobs()
    }

    fun updateDocumentInfo(newDocumentInfo: IDocumentInfo) {
        documentInfo = newDocumentInfo
        load()
    }

    fun onDisplayModeClicked() {
        // Only the view's mode changes; there is no reload, since both modes show the same loaded
        // data.
        mode = if (mode == PassageListMode.COMPACT) PassageListMode.MEDIUM else PassageListMode.COMPACT
        preferences.edit().putString(MODE_KEY, mode.name).apply()
        view.setListMode(mode)
    }

    fun onSortClicked(order: SortOrder) {
        // Picking the current order again does nothing. A new order reloads, because the order is
        // sent with the fetch.
        if (order != sortOrder) {
            sortOrder = order
            load()
        }
    }

    fun onTranslationClicked() {
        view.showTranslationSelector(translationId())
    }

    fun updateTranslation(resourceInfo: ResourceInfo) {
        // Without a document there is no key to store the pick under, so it is dropped.
        val id = documentInfo?.documentId ?: return
        preferences.edit().putString(TRANSLATION_KEY_PREFIX + id, resourceInfo.resourceId).apply()
        load()
    }

    fun onSelectModeEnter() {
        inSelect = true
        view.enterSelectMode(null)
        view.setSelectedCount(0)
    }

    fun onSelectModeExit() {
        inSelect = false
        view.exitSelectMode()
    }

    fun deletePassages(selected: List<PassageData>) {
        val id = documentInfo?.documentId ?: return
        // Passages missing from the loaded map are skipped. Select mode is left even when none of
        // the selection is found.
        val items = selected.mapNotNull { passages[it] }.map { PassageListItemDto(it) }
        onSelectModeExit()
        if (items.isEmpty())
            return
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            dao.removePassageListItems(id, items)
            // The reload is sent to the main thread because load updates the view before it starts
            // its fetch.
            launch(Dispatchers.Main) { load() }
        }
    }

    fun addPassage(reference: IBibleReference) {
        val id = documentInfo?.documentId ?: return
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            dao.addPassageListItems(id, listOf(PassageListItemDto(reference.saveToString())))
            launch(Dispatchers.Main) {
                // Set only once the add call has returned, so an add that throws leaves the
                // earlier passage for the message bar to open.
                lastAddedPassage = reference
                view.showMessagebar(getString(R.string.passage_list_passage_added, reference.renderCurrentLocalePlainText()))
                load()
            }
        }
    }

    /**
     * The message bar tells of the passage just added; tapping it opens that passage.
     */
    fun onMessagebarTextClicked() {
        lastAddedPassage?.let { openPassage(it.saveToString()) }
    }

    fun setDocumentTitleCore(newTitle: String) {
        val id = documentInfo?.documentId ?: return
        launch(defaultErrorHandler) {
            dao.updatePassageListTitle(id, newTitle)
            launch(Dispatchers.Main) { view.setDocumentTitle(newTitle) }
        }
    }

    /**
     * Keeps the workspace's sections showing the same resource at the reference being opened.
     */
    fun updateReferencePositionInSettings(settings: String) {
        WorkspaceManager.updateAllWorksheetSectionSettings(settings)
    }

    override fun isInSelect(): Boolean = inSelect

    override fun isCompact(): Boolean = mode == PassageListMode.COMPACT

    override fun onPassageClicked(passageData: PassageData) {
        openPassage(passageData.dataType.saveToString())
    }

    override fun onPassageLongClicked(passageData: PassageData) {
        inSelect = true
        view.enterSelectMode(passageData)
        view.setSelectedCount(1)
    }

    override fun onCheckboxClicked(passageData: PassageData, numSelected: Int) {
        // The view counts the checked rows and passes the total here; the presenter keeps no
        // selection of its own.
        view.setSelectedCount(numSelected)
    }

    private fun openPassage(reference: String) {
        // Settings for a Resource section on the current translation at the reference. The same
        // string chooses the worksheet index and goes to the view.
        val settings = ParametersDictionary()
        settings[""] = "Resource"
        settings["Id"] = translationId()
        settings["Reference"] = reference
        val settingsString = settings.toString()
        view.goToScreen(WorkspaceManager.getWorksheetIndex(settingsString), settingsString)
    }

    private fun load() {
        val info = documentInfo ?: return
        view.showProgressBar(true)
        view.setDocumentTitle(info.title)
        launch(defaultErrorHandler) {
            val passageList = dao.getPassageList(info.documentId, sortOrder)
            val translation = translationId(passageList)
            // The header shows the abbreviated title, else the full title, else the raw resource
            // id when the catalog has no info.
            val translationTitle = LogosServices.getLibraryCatalog()
                .getResourceInfo(translation, ResourceFieldSet(ResourceField.ABBREVIATED_TITLE, ResourceField.TITLE))
                ?.let { it.abbreviatedTitle ?: it.title } ?: translation
            // Filled while groups are built, so it holds only passages whose reference loaded; an
            // unreadable reference is left out of both.
            val loaded = mutableMapOf<PassageData, String>()
            val groups = (passageList?.groups ?: emptyList()).flatMap { group ->
                val items = (group.items ?: emptyList()).mapNotNull { item ->
                    item.reference?.let { ref -> createPassageData(ref, translation)?.also { loaded[it] = ref } }
                }
                // The adapter shows an untitled group as its one passage, so each ungrouped passage is a group of its own.
                if (group.title.isNullOrEmpty()) items.map { PassageGroup("", listOf(it)) } else listOf(PassageGroup(group.title, items))
            }
            launch(Dispatchers.Main) {
                // Replaced on the main thread next to the new adapter, so the map that
                // deletePassages reads matches the rows shown.
                passages = loaded
                view.setTranslationTitle(translationTitle)
                // Counts passages that loaded, not the list's items: 5 items with one unreadable
                // reference show 4.
                view.setPassagesCount(context.resources.getQuantityString(R.plurals.passage_list_passages_count, loaded.size, loaded.size))
                view.setAdapter(PassageListAdapter(this@PassageListPresenter, context, groups))
                view.showProgressBar(false)
            }
        }
    }

    private fun createPassageData(reference: String, translation: String): PassageData? {
        // A reference string that can't be loaded gives null, and that passage is left out.
        val dataType = LogosServices.getDataTypeManager(context).tryLoadReference(reference) ?: return null
        return PassageData(dataType, dataType.renderCurrentLocalePlainText(), loadPassageText(dataType, translation))
    }

    /**
     * The passage's plain text in the translation, or null when the translation can't be opened or lacks it.
     */
    private fun loadPassageText(reference: com.solvolio.datatypes.IDataTypeReference, translation: String): String? {
        val keyLinkManager = LogosServices.getKeyLinkManager(context)
        val bible = LogosServices.getOpenResourceHelper().openResource(translation) ?: return null
        val textRange = keyLinkManager.keyLink(KeyLinkRequest(reference, bible, false, true))?.textRange ?: return null
        return textRange.resource.loadReferencePreviewPlainText(reference, textRange, WorkState.NONE)
    }

    /**
     * A translation stored under "PassageListTranslation:" plus the document id wins. Next comes
     * the list's first resource id, and then the key link manager's preferred Bible. When no list
     * is passed, as for the selector, the middle step is skipped.
     */
    private fun translationId(passageList: PassageListDto? = null): String {
        val id = documentInfo?.documentId
        return id?.let { preferences.getString(TRANSLATION_KEY_PREFIX + it, null) }
            ?: passageList?.resourceIds?.firstOrNull()
            ?: LogosServices.getKeyLinkManager(context).preferredBibleResourceId
    }

    /**
     * This property has no backing field, so mode's initializer above can call it even though it
     * is declared later.
     */
    private val preferences
        get() = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())

    companion object {
        private const val MODE_KEY = "PassageListMode"
        private const val TRANSLATION_KEY_PREFIX = "PassageListTranslation:"
    }
}
