/*
 * Drives an omnibox. Typed text goes to two input handlers, a SimpleInputHandler and a
 * DebouncedInputHandler, which feed the fast and slow item factories; their combined results are
 * shown in the view, and chosen items trigger navigation into workspace sections. prepare must run
 * before input, because it fills the factory lists that clear later empties. Navigation methods
 * open resources off the main thread. They then close the omnibox, pause, run the caller's
 * pre-navigation action, and either update an existing worksheet section or add a new one. The
 * last typed text survives recreation through saveState and the constructor's bundle.
 */
package com.solvolio.commonlogos.reading.actionbar

import android.content.Context
import android.os.Bundle
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.reading.actionbar.input.DebouncedInputHandler
import com.solvolio.commonlogos.reading.actionbar.input.IInputHandler
import com.solvolio.commonlogos.reading.actionbar.input.SimpleInputHandler
import com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory.IOmniboxItemFactory
import com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory.OmniboxItemFactoryManager
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * An empty worksheetSectionId means this presenter belongs to no section. In that case, resource
 * navigation looks for a similar section or adds a new worksheet. preNavigationAction runs inside
 * prepareForNavigation, between its two delays.
 */
class OmniboxPresenter(
    val view: IOmniboxView,
    val context: Context,
    val worksheetSectionId: String,
    val preNavigationAction: () -> Unit,
    savedInstanceState: Bundle?) : CoroutineScopeBase() {

    companion object {
        private const val KEY_LAST_USER_INPUT = "OmniboxLastUserInput"
        /**
         * Fetched once when the companion initializes, so every presenter instance uses the same
         * catalog.
         */
        private val libraryCatalog = LogosServices.getLibraryCatalog()
        private val resourceFieldSet = ResourceFieldSet(
                ResourceField.RESOURCE_ID,
                ResourceField.TYPE,
                ResourceField.DOWNLOAD_STATE,
                ResourceField.TRAITS)
    }

    /**
     * The manager receives this presenter's coroutineContext, so factory work runs in the same
     * scope as the presenter's own launches.
     */
    private val omniboxItemFactoryManager: OmniboxItemFactoryManager = OmniboxItemFactoryManager(view, this, context, coroutineContext)
    private var fastOmniboxItemFactories : List<IOmniboxItemFactory> = listOf()
    private var slowOmniboxItemFactories : List<IOmniboxItemFactory> = listOf()
    private var fastInputHandler: IInputHandler = SimpleInputHandler()
    private var slowInputHandler: IInputHandler = DebouncedInputHandler()
    /**
     * Restored from the bundle written by saveState; it is empty when there is no saved state.
     */
    private var lastUserInput = savedInstanceState?.getString(KEY_LAST_USER_INPUT) ?: ""

    /**
     * The fast factories depend on both the panel kind and the resource info, while the slow ones
     * depend only on the panel kind. Typed text is restored only for FACTBOOK panels, and only
     * when some text was saved.
     */
    fun prepare(actionBarPanelKind: ActionBarPanelKind, resourceId: String?) {
        fastOmniboxItemFactories = omniboxItemFactoryManager.getFastFactories(actionBarPanelKind, getResourceInfo(resourceId))
        slowOmniboxItemFactories = omniboxItemFactoryManager.getSlowFactories(actionBarPanelKind)

        if(mustRestoreUserInput(actionBarPanelKind) && lastUserInput.isNotEmpty()) view.setOmniBoxText(lastUserInput)
    }

    /**
     * After this, input produces no items until prepare runs again.
     */
    fun clear() {
        fastOmniboxItemFactories.forEach { it.clear() }
        fastOmniboxItemFactories = listOf()
        slowOmniboxItemFactories.forEach { it.clear() }
        slowOmniboxItemFactories = listOf()
    }

    /**
     * The raw text is kept for saving, but every trailing colon is stripped before searching. For
     * example, "John 3:" searches "John 3" and "a::" searches "a".
     */
    fun keyboardInput(newText: String) {
        lastUserInput = newText
        refreshOmniboxListItems(newText.trimEnd(':'))
    }

    fun refreshOmniboxListItems(inputText: String) {
        fastInputHandler.handleUserInput(inputText) { debouncedInputText, workState ->
            processInputShowMatches(debouncedInputText, fastOmniboxItemFactories, false, workState)
        }

        // This is read once, when the call is made. If fast factories exist, the slow results are
        // appended below the fast ones instead of replacing the list.
        val showBelowFastItems = fastOmniboxItemFactories.isNotEmpty()
        slowInputHandler.handleUserInput(inputText) { debouncedInputText, workState ->
            processInputShowMatches(debouncedInputText, slowOmniboxItemFactories, showBelowFastItems, workState)
        }
    }

    /**
     * The descendants are computed off the main thread, then replace the whole list on Main.
     */
    fun refreshOmniboxListItems(parent: OmniboxDrillDownActionListItem) {
        launch(defaultErrorHandler) {
            val children = parent.getDescendants()
            launch(Dispatchers.Main) {
                view.updateOmniboxItems(children)
            }
        }
    }

    fun drillDown(item: OmniboxDrillDownActionListItem) {
        view.drillDown(item)
    }

    /**
     * An articleId takes precedence over the offset. The indexed offset is converted while holding
     * the SinaiLock for this resourceId, which use releases afterwards. If the resource fails to
     * open, the position is null.
     */
    fun navigateTo(resourceId: String, articleId: String?, indexedOffset: Int) {
        launch(defaultErrorHandler) {
            val resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId)
            val position = when (articleId != null) {
                true -> resource?.findDisplayArticlePosition(articleId, WorkState.NONE)
                false -> SinaiLock.lock(resourceId).use { resource?.createPositionFromIndexedOffset(indexedOffset, WorkState.NONE) }
            }
            doNavigateTo(ResourcePanelNavigationRequest().apply {
                this.position = position
                this.resource = resource
            })
        }
    }

    fun navigateToReference(resourceId: String, bibleReference: IDataTypeReference) {
        launch(defaultErrorHandler) {
            doNavigateTo(ResourcePanelNavigationRequest().apply {
                this.reference = bibleReference
                this.resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId)
            })
        }
    }

    /**
     * The worksheet section is set on the command only when currentTab is true and this presenter
     * has a section id; otherwise the command keeps its own target.
     */
    fun navigateToReport(panelArguments: ReportsPanelArguments, currentTab: Boolean) {
        launch(defaultErrorHandler + Dispatchers.Main) {
            prepareForNavigation()
            FactbookAppCommand.fromFeatureArguments(panelArguments).apply {
                if (!this@OmniboxPresenter.worksheetSectionId.isEmpty() && currentTab) {
                    this.worksheetSectionId = this@OmniboxPresenter.worksheetSectionId
                }
            }.execute()
        }
    }

    fun navigateToFavorite(favoriteAppCommandParametersDictionary: ParametersDictionary) {
        launch(defaultErrorHandler + Dispatchers.Main) {
            prepareForNavigation()
            // An empty dictionary means only the omnibox closes and nothing is opened.
            if (favoriteAppCommandParametersDictionary.size > 0)
                CommonLogosServices.getWorkspaceManager().updateOpenWorksheetSection(favoriteAppCommandParametersDictionary.toString())
        }
    }

    /**
     * The cast and the !! require the context to implement IAnimationControl and to have a
     * ScreenNavigator; otherwise the coroutine fails. After the roughly 970 ms of
     * prepareForNavigation, the editor opens outside history, and the worksheet is added 485 ms
     * later.
     */
    fun showSearch(searchAppCommand: SearchAppCommand) {
        launch(defaultErrorHandler + Dispatchers.Main) {
            prepareForNavigation()
            val animationControl = context as IAnimationControl
            val navigator = ScreenNavigator.get(context)!!
            delay(485L)
            animationControl.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
            navigator.buildNavigation(WorkspaceEditorScreen()).excludeFromHistory().go()
            delay(485L)
            WorkspaceManager.addWorksheet(searchAppCommand.save().toString())
            animationControl.setAnimationState(AnimationState.FROM_EDITOR)
        }
    }

    /**
     * Nothing happens unless this presenter has a section id, that section still exists and the
     * search text is not blank.
     */
    fun showSearchInline(searchText: String, resourceInfo: IResourceInfo) {
        launch(defaultErrorHandler) {
            if (worksheetSectionId.isNotEmpty()) {
                if (!searchText.isBlank() && WorkspaceManager.getWorksheetSectionForId(worksheetSectionId) != null) {
                    doNavigateTo(ResourcePanelNavigationRequest().apply {
                        this.resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceInfo.resourceId)
                        this.inlineSearchQuery = searchText
                    })
                }
            }
        }
    }

    fun resetOmniboxList() {
        launch(Dispatchers.Main) {
            view.updateOmniboxItems(listOf())
        }
    }

    fun saveState(outState: Bundle){
        outState.putString(KEY_LAST_USER_INPUT, lastUserInput)
    }

    /**
     * The progress bar is shown at once. Text shorter than 2 characters after trimming skips the
     * factories: " a " has length 1, so it yields an empty list, which still replaces or appends.
     */
    private fun processInputShowMatches(
            debouncedInputText: String,
            omniboxItemFactories: List<IOmniboxItemFactory>,
            appendItems: Boolean,
            workState: WorkState) {
        launch(Dispatchers.Main) {
            view.showProgressBar(true)
        }
        launch(defaultErrorHandler) {
            val matchingItems =
                    if (debouncedInputText.trim().length < 2) listOf()
                    else getMatchingOmniboxItemsFromFactories(debouncedInputText, omniboxItemFactories)
            launch(Dispatchers.Main) {
                // Cancelled results are discarded, but the progress bar is still hidden below.
                if (!workState.isCancelled) {
                    if (appendItems) {
                        view.appendOmniboxItems(matchingItems)
                    } else {
                        view.updateOmniboxItems(matchingItems)
                    }
                }
                view.showProgressBar(false)
            }
        }
    }

    /**
     * All factories are queried concurrently. Results are flattened in factory order, whatever
     * order they finish in. Under coroutineScope, one failing factory cancels the others and the
     * error reaches the caller's handler.
     */
    private suspend fun getMatchingOmniboxItemsFromFactories(inputText: String, omniboxItemFactories: List<IOmniboxItemFactory>): List<OmniboxListItem> = coroutineScope {
        omniboxItemFactories.map { async { it.getItems(inputText) } }.map { it.await() }.flatten()
    }

    private fun getResourceInfo(resourceId: String?) =
            libraryCatalog.getResourceInfo(resourceId, resourceFieldSet)

    private fun mustRestoreUserInput(actionBarPanelKind: ActionBarPanelKind) =
            actionBarPanelKind == ActionBarPanelKind.FACTBOOK

    /**
     * Also hides the progress bar, so a failed search does not leave it spinning.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        view.showProgressBar(false)
    }

    /**
     * The target section is this presenter's own section if it has one; otherwise it is an
     * existing section similar to the resource. The returned Job is the launched Main work, or
     * null when the section id resolves to no section.
     */
    private suspend fun doNavigateTo(navigationRequest: ResourcePanelNavigationRequest): Job? = coroutineScope {
        // Check if duplicate worksheet section exists. If so, navigate to it, else add new.
        val sectionId = worksheetSectionId.ifEmpty {
            navigationRequest.resource?.let {
                // This builds a Resource-kind dictionary with the resource id, which is what
                // findSimilarResourceWorksheetSection is asked to match. With no resource,
                // sectionId stays null.
                ParametersDictionary().apply {
                    this[""] = "Resource"
                    this["Id"] = it.resourceId
                }.let { WorkspaceManager.findSimilarResourceWorksheetSection(it.toString())?.id }
            }
        }
        return@coroutineScope if (!sectionId.isNullOrEmpty()) {
            WorkspaceManager.getWorksheetSectionForId(sectionId)?.let {
                navigationRequest.targetWorksheetSectionId = sectionId
                val logosResResourcePanelNavigationUri = LogosUriUtility.createLogosResUriFromResourcePanelNavigationRequest(navigationRequest)
                // With a reference, the series position is tried first, falling back to the
                // dictionary from the logosres URI. The !! requires a resource whenever a
                // reference is set.
                var parametersDictionary = navigationRequest.reference?.let { ref -> WorkspaceManager.tryGetSeriesPosition(resourceId = navigationRequest.resource?.resourceId!!, reference = ref) }
                    ?: Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(logosResResourcePanelNavigationUri)
                // For inline search, the section's current Position, or otherwise its Reference,
                // is copied in, so the search keeps the section's location.
                navigationRequest.inlineSearchQuery?.let { searchQuery ->
                    parametersDictionary?.put("InlineSearchQuery", searchQuery)
                    val sectionSettings = ParametersDictionary(it.settings)
                    if (sectionSettings.containsKey("Position")) {
                        parametersDictionary?.put("Position", sectionSettings["Position"])
                    } else if (sectionSettings.containsKey("Reference")) {
                        parametersDictionary?.put("Reference", sectionSettings["Reference"])
                    }
                }
                launch(Dispatchers.Main) {
                    prepareForNavigation()
                    CommonLogosServices.getWorkspaceManager().updateAndGoToSection(it, parametersDictionary.toString())
                }
            }
        } else {
            // With no matching section, a new worksheet is added from the request; the second
            // argument is true.
            val logosResResourcePanelNavigationUri = LogosUriUtility.createLogosResUriFromResourcePanelNavigationRequest(navigationRequest)
            val parametersDictionary = Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(logosResResourcePanelNavigationUri)
            launch(Dispatchers.Main) {
                prepareForNavigation()
                CommonLogosServices.getWorkspaceManager().addWorksheet(parametersDictionary.toString(), true)
            }
        }
    }

    /**
     * Runs on the caller's dispatcher; every caller uses Main, since it touches the view. The
     * total pause is about 970 ms before any navigation happens.
     */
    private suspend fun prepareForNavigation() {
        view.closeOmniBox()
        delay(485L)
        preNavigationAction()
        delay(485L)
    }
}
