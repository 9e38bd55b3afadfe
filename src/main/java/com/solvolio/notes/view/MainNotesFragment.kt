/*
 * Hosts the notes tool inside one worksheet section: it swaps note screens in and out of a child
 * container, shows modal panels over them, and keeps each screen's settings and navigation
 * history. The section id read in onCreate keys everything else; onViewCreated restores the saved
 * screen history and opens the current screen through goToNotesScreen. Every screen change goes
 * through replaceFragment, which records the current screen, the screen history, the workspace
 * settings, the history presenter and the back stack. A modal opened with openModal disables the
 * toolbar and hides the workspace control until closeModal reverses both, and the modal's
 * callbacks apply their result to the NoteFragment in the main container. Between onResume and
 * onPause a local broadcast receiver drives the spinning sync icon in the toolbar.
 */
package com.solvolio.notes.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.animation.onAnimationEnd
import com.solvolio.architecture.BackStackManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.versepicker.BibleReferencePickerScreen
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.NotesScreenSettings
import com.solvolio.notes.model.NotesScreenSettingsModel
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.MainNotesHistoryPresenter
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.HistoryScreen
import com.solvolio.workspace.IWorkspaceManager
import com.solvolio.workspace.WorkspaceAnimationFragment
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements CoroutineScope over Dispatchers.IO plus its own job, so every coroutine launched from
 * this fragment is cancelled together in onDestroy.
 */
class MainNotesFragment : ReadingPanelFragment(), INotesParentFragment, IUpdatableSettings, 
    CoroutineScope, IBackButtonListener {

    /**
     * Parent of every coroutine launched here; cancelling it in onDestroy stops receiver work that
     * is still queued.
     */
    private val job: CompletableJob = Job()
    private lateinit var toolbar: Toolbar 

    /**
     * Empty until onCreate reads the argument; it is the key for screen settings, workspace
     * queries and the history presenter.
     */
    private var worksheetSectionId: String = ""
    private lateinit var backStackManager: BackStackManager
    private lateinit var historyPresenter: MainNotesHistoryPresenter
    
    /**
     * Screen last passed to replaceFragment; getModel and the update methods key per-screen
     * settings by it, so filter, search and collapsed-group edits apply to whichever screen was
     * opened last.
     */
    private var currentScreen: NotesScreenType = NotesScreenType.MAIN_CATEGORIES
    private var screenSettings = NotesScreenSettings()

    /**
     * Set by the sync broadcast; setSyncingIcon ORs it with the sync service's own state.
     */
    internal var isSyncing = false
    /**
     * Non-null only between onResume and onPause; onReceive checks it so a broadcast that arrives
     * after unregistering is dropped.
     */
    internal var receiver: BroadcastReceiver? = null

    /**
     * Background work defaults to IO, so toolbar changes must switch to Dispatchers.Main
     * explicitly, as the receiver does.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TrackerUtility.sendView("/notes")


        // The `!!` throws when the argument is missing, so the fragment must be built through
        // newInstance.
        worksheetSectionId = requireArguments().getString("WorksheetSectionId", null)!!

        historyPresenter = MainNotesHistoryPresenter(worksheetSectionId)

        // Onboarding appears only when a sync is running, no notes exist yet, and the product
        // configuration allows the NotesTool onboarding.
        if (CommonLogosServices.getNotesToolSyncService().isSyncing()
            && LogosServices.getNotesToolManager().noteCount() == 0
            && OnboardingDialogUtility.canShowOnboardingForFeature("NotesTool", CommonLogosServices.getProductConfiguration())) {
            val notesTitle = resources.getString(R.string.onboarding_notes_tool_title)
            val notesBody = resources.getString(R.string.onboarding_notes_tool_body)
            
            OnboardingDialogUtility.showOnboardingDialog(childFragmentManager, "NotesTool", R.drawable.ic_menu_notes, notesTitle, notesBody)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.notes_main, container, false)


        toolbar = view.findViewById(R.id.toolbar)
        val notesFragmentContainer = view.findViewById<FrameLayout>(R.id.notes_fragment_container)

        // Taps on the empty container are forwarded to the workspace control as a single tap, when
        // that service exists.
        notesFragmentContainer.setOnClickListener {
            WorkspaceControlService.get(notesFragmentContainer.context)?.sendSingleTap()
        }

        // Bound to childFragmentManager and created here, so replaceFragment cannot run before
        // onCreateView; onViewCreated is its first caller.
        backStackManager = BackStackManager(childFragmentManager)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState) 

        // A missing section passes null settings to the dictionary.
        val worksheetSection: WorksheetSection? = WorkspaceManager.getWorksheetSectionForId(worksheetSectionId)

        val parametersDictionary = ParametersDictionary(worksheetSection?.settings)
        val screenHistory: String? = parametersDictionary.get("NotesScreenHistory")
        val notesId: String? = parametersDictionary.get("NotesId")

        // Settings are set up for this section first, then the saved history string is applied,
        // and getCurrentScreen reads the combined result.
        screenSettings.setupScreenSettings(worksheetSectionId)
        screenSettings.setScreenHistory(screenHistory)

        // notesId travels as toSearchTerm; only NOTES_FOR_NOTEBOOK and NOTE use it, as a notebook
        // id and a note id.
        goToNotesScreen(screenSettings.getCurrentScreen(), notesId)
    }

    override fun onResume() {
        super.onResume()

        // Registered here and unregistered in onPause, so sync updates reach the toolbar only
        // while the fragment is resumed.
        val filter = IntentFilter()
        filter.addAction("NotesToolSyncStatusChanged")

        receiver = createBroadcastReceiver()

        val bm: LocalBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        bm.registerReceiver(receiver!!, filter)
    }

    override fun onPause() {
        super.onPause()

        val bm: LocalBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        // Cleared after unregistering so a broadcast delivered late returns early in onReceive.
        bm.unregisterReceiver(receiver!!)

        receiver = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saved when the view is torn down, so the screen state survives view recreation under the
        // same section id.
        screenSettings.saveScreenSettings(worksheetSectionId)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    override fun getToolbar(): Toolbar {
        return this.toolbar
    }

    /**
     * The second argument carries an id for the notebook and note screens; a null type or any type
     * not listed only prints a message.
     */
    override fun goToNotesScreen(notesScreen: NotesScreenType?, toSearchTerm: String?) {
        when (notesScreen) {
            NotesScreenType.MAIN_CATEGORIES -> replaceFragment(createMainCategoriesFragment(), notesScreen)
            NotesScreenType.ALL_NOTES -> replaceFragment(createAllNotesListFragment(), notesScreen)
            NotesScreenType.NOTEBOOKS -> replaceFragment(createNotebooksFragment(), notesScreen)
            NotesScreenType.GROUPS -> println("Open Groups")
            NotesScreenType.TRASH -> replaceFragment(createTrashFragment(), notesScreen)
            NotesScreenType.TRASH_NOTES -> replaceFragment(createNotesTrashedFragment(), notesScreen)
            NotesScreenType.TRASH_NOTEBOOKS -> replaceFragment(createNotebooksTrashedFragment(), notesScreen)
            NotesScreenType.NOTES_FOR_NOTEBOOK -> replaceFragment(createNotebookNotesListFragment(toSearchTerm), notesScreen, toSearchTerm)
            NotesScreenType.NOTE -> replaceFragment(createNoteFragment(toSearchTerm), notesScreen, toSearchTerm)
            else -> println("NotesScreenType $notesScreen cannot be opened")
        }
    }

    override fun openNotebookModal(notebookId: String?) {
        val title = getString(R.string.notes_set_notebook_title)
        val searchHint = getString(R.string.notes_search_notebooks_hint)
        openModal(SelectNotebookFragment.newInstance(notebookId, title, searchHint))
    }

    override fun openNoteStyleModal(noteId: String) {
        val title = getString(R.string.notes_style_toolbar_title)
        openModal(NoteStyleFragment.newInstance(noteId, title))
    }

    /**
     * The verse picker is kept out of history; when it returns, navigation goes back, and only an
     * IBibleReference result is stored, as its saved string, on a NoteFragment currently shown in
     * the container. Any other result or screen is ignored.
     */
    override fun openAddAnchorsModal() {
        ScreenNavigator.get(context)?.let { navigator ->
            val title = getString(R.string.notes_add_anchor_title)
            navigator.buildNavigation(BibleReferencePickerScreen(title))
                .excludeFromHistory()
                .forResult { result ->
                navigator.goBack()
                    val model = result as? IBibleReference
                    if (model != null) {
                        val pictureChooserFragment =
                            childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
                        if (pictureChooserFragment != null) {
                            pictureChooserFragment.addAnchorToNote(model.saveToString())
                        }
                    }
            }.go()
        }
    }

    override fun openEditTagsModal(noteIds: List<String>) {
        var fragment: WorkspaceAnimationFragment
        // Exactly one id opens the single-note tags panel; any other count, an empty list
        // included, opens MultipleTagsFragment.
        if (noteIds.size == 1) {
            val noteId = noteIds[0]
            val title = getString(R.string.notes_tags_title)
            fragment = TagsFragment.newInstance(noteId, title)
        } else {
            val title = getString(R.string.notes_tags_title)
            fragment = MultipleTagsFragment.newInstance(noteIds, title)
        }

        openModal(fragment)
    }

    override fun openHighlightStyleModal(noteId: String) {
        val title = getString(R.string.notes_highlight_toolbar_title)
        openModal(HighlightStyleFragment.newInstance(noteId, title))
    }

    override fun openFilterModal(noteFilter: String?, notebookFilter: String?, showTrashed: Boolean) {

        // Blank strings become null, so "" and "  " reach FilterFragment the same as no filter.
        val notebookFilter = if (notebookFilter.isNullOrBlank()) null else notebookFilter

        val noteFilter = if (noteFilter.isNullOrBlank()) null else noteFilter 

        val title = getString(R.string.notes_filter_toolbar_title)
        openModal(FilterFragment.newInstance(title, noteFilter, notebookFilter, showTrashed))
    }

    /**
     * The choice applies only when the main container shows a NoteFragment; the modal closes
     * either way.
     */
    override fun newNotebookSelected(notebookId: String?) {
        val pictureChooserFragment =
            childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        if (pictureChooserFragment != null) {
            pictureChooserFragment.setNoteToNewNotebook(notebookId)
        }
        closeModal()
    }

    override fun newNoteIconStyle(noteIndicator: NoteIndicator, noteColor: NoteColor) {
        val pictureChooserFragment =
            childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        if (pictureChooserFragment != null) {
            pictureChooserFragment.setNoteIconStyle(noteIndicator, noteColor)
        }
        closeModal()
    }

    override fun newNoteHighlightStyle(newStyle: String, highlightStyle: NoteHighlight) {
        val pictureChooserFragment =
            childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        if (pictureChooserFragment != null) {
            pictureChooserFragment.setNoteHighlightStyle(newStyle, highlightStyle)
        }
        closeModal()
    }

    override fun getModel(): NotesScreenSettingsModel {
        // Falls back to a fresh default model when no settings are stored for the current screen.
        return screenSettings.settingsForScreen(currentScreen) ?: NotesScreenSettingsModel()
    }

    override fun updateModelList(filtersList: List<FilterItemModel>) {
        screenSettings.updateFilterList(currentScreen, filtersList)
    }

    override fun updateCollapsedGroups(groupIdList: MutableList<Long>) {
        screenSettings.updateCollapsedGroups(currentScreen, groupIdList)
    }

    override fun updateSearchText(searchText: String) {
        screenSettings.updateSearchText(currentScreen, searchText)
    }

    override fun closeModalFragment() {
    }

    override fun notifyModelListChanged() {
        // Only a NoteListFragment reacts to new filters; other screens ignore the change.
        val noteListFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteListFragment
        noteListFragment?.newFiltersApplied()
    }

    override fun closeModal() {
        // The cast below throws if no WorkspaceAnimationFragment sits in the modal container, so a
        // modal must be open before this runs.
        val openedModal = childFragmentManager.findFragmentById(R.id.notes_modal)

        val animatorSet = AnimatorSet()
        // The 0..1 animator gives the set a base animation to which the modal's exit animator is
        // attached, so both play as one set.
        val animations = animatorSet.play(ValueAnimator.ofInt(0, 1))
        animations.with((openedModal as WorkspaceAnimationFragment).createExitAnimator())
        animatorSet.start()

        // Cleanup waits for the animation: the modal is removed, its container hidden, the
        // workspace control shown and the toolbar re-enabled, undoing openModal step by step.
        animatorSet.onAnimationEnd {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(openedModal)
            transaction.commit()
            val modalView = view?.findViewById<FrameLayout>(R.id.notes_modal)
            modalView!!.visibility = View.GONE

            val control = WorkspaceControlService.get(view?.context)
            control?.show()

            toolbar.isEnabled = true
        }
    }

    override fun isModal(): Boolean   {
        return false
    }

    override fun createNewNote(noteId: String) {
        replaceFragment(createNoteFragment(noteId), NotesScreenType.NOTE, noteId)
    }

    override fun removeTrashedNoteFromList(noteId: String) {

    }

    override fun currentlyVisible(): Boolean {
        return CommonLogosServices.getWorkspaceManager().isWorksheetSectionShown(worksheetSectionId)
    }

    override fun setSyncingIcon() {
        // The icon spins if either the broadcast flag or the sync service reports syncing.
        if (isSyncing || CommonLogosServices.getNotesToolSyncService().isSyncing()) {
            updateSyncStatus(true)
        } else {
            updateSyncStatus(false)
        }
    }

    /**
     * The arrow is set or cleared, then tinted with the theme's toolbarIconColor in MODULATE mode;
     * the tint is skipped when there is no icon, but the click listener is set in both cases.
     */
    override fun showHomeAsUp(homeAsUp: Boolean, onClickAction: () -> Unit) {
        if (homeAsUp) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        } else {
            toolbar.navigationIcon = null
        }

        val normalIconColor = ContextUtility.obtainStyledColorAttribute(context, R.attr.toolbarIconColor)
        toolbar.navigationIcon?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(normalIconColor, BlendModeCompat.MODULATE)

        toolbar.setNavigationOnClickListener { 
            onClickAction()
        }
    }

    override fun createPopupOptions(request: ResourcePanelNavigationRequest) {

        val windowManager: IWorkspaceManager = CommonLogosServices.getWorkspaceManager()
        // The section count and position are handed to the popup to build its navigation options.
        val sectionCount: Int = windowManager.getNumberOfWorksheetSections(worksheetSectionId)
        val sectionNumber: Int = windowManager.getSectionNumberInWorksheet(worksheetSectionId)

        val popup = NoteLinkPopup(worksheetSectionId)

        val context = requireContext()

        popup.createNavigationPopupOptions(request, sectionCount, sectionNumber, context)
    }

    override fun isInTopWorksheetSection(): Boolean   {
        // Identity comparison works here because enum constants are singletons.
        return WorkspaceManager.getWorksheetSectionPosition(worksheetSectionId) === WorkspaceManager.SectionPosition.TOP
    }

    override fun showViewSettings() {
        TrackerUtility.sendEvent("Reading Action", "Display Settings")

        val settingsDisplay = SettingsToDisplay(true, false, false, true)
        startActivity(Intent(activity, SettingsActivity::class.java).putExtra("SettingsToDisplay", settingsDisplay))
    }

    /**
     * Example: a history of "MAIN_CATEGORIES,NOTEBOOKS,NOTE" gives "NOTE" as the last entry; it
     * must match an enum constant exactly or valueOf throws. Without a history, the current screen
     * after the reset is used.
     */
    override fun updateSettings(settings: String) {
        val parametersDictionary = ParametersDictionary(settings)

        val screenHistory: String? = parametersDictionary.get("NotesScreenHistory") 
        val lastScreenHistory = screenHistory?.split(",")?.last()
        val notesId: String? = parametersDictionary.get("NotesId")

        val notesScreen = lastScreenHistory?.let { categoryType(it) }

        // The screen type is parsed before the reset, then the settings are reset and the new
        // history applied before navigating.
        screenSettings.resetSettings(worksheetSectionId)

        screenSettings.setScreenHistory(screenHistory)

        goToNotesScreen(notesScreen ?: screenSettings.getCurrentScreen(), notesId)
    }

    override fun onBackPressed(): Boolean {
        // The presenter decides whether the back press is consumed.
        return historyPresenter.goBack()
    }

    override fun onBackLongPressed(): Boolean {
        // Returns true in both cases, whether or not a navigator exists.
        ScreenNavigator.get(context)?.let { navigator ->
            navigator.buildNavigation(HistoryScreen())?.go()
            return true
        }

        return true
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.NOTES_TNG
    }

    private fun createBroadcastReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                if (receiver == null) {
                    return
                }

                // Runs on Main within this fragment's scope, so it is cancelled with the job.
                launch(Dispatchers.Main) {
                    isSyncing = intent.getBooleanExtra("IsSyncing", false)
                    updateSyncStatus(isSyncing, true)
                }
            }
        }
    }

    /**
     * Returns silently if the menu lacks the sync item. Each call inflates a fresh action view, so
     * the rotation runs on the new icon; while syncing the icon turns 360 degrees about its centre
     * every 1000 ms, linearly, without end.
     */
    internal fun updateSyncStatus(syncing: Boolean, notify: Boolean = false) {
        val syncItem = toolbar.menu.findItem(R.id.notes_syncing) ?: return

        syncItem.isVisible = true
        syncItem.setActionView(R.layout.notes_toolbar_sync)
        val syncIcon = syncItem.actionView.findViewById<ImageView>(R.id.sync_icon)

        if (syncing) {
            val rotateAnimation = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f
            ).apply {
                duration = 1000
                repeatCount = Animation.INFINITE
                interpolator = LinearInterpolator()
            }

            syncIcon.startAnimation(rotateAnimation)
        } else {
            syncIcon.clearAnimation()
            // Only the broadcast path passes notify as true; setSyncingIcon passes false, so child
            // screens are told of completion only after a real sync status change.
            if (notify) notifyDoneSyncing()
            syncItem.isVisible = false
        }
    }

    private fun notifyDoneSyncing(){
        // Only list and category screens receive syncingComplete; any other child is skipped.
        when (val fragment: Fragment? = childFragmentManager.findFragmentById(R.id.notes_fragment_container)) {
            is NoteListFragment -> fragment.syncingComplete()
            is NotesCategoriesFragment -> fragment.syncingComplete()
        }
    }

    private fun categoryType(str: String): NotesScreenType {
        // valueOf throws IllegalArgumentException for any string that is not an exact constant
        // name.
        return NotesScreenType.valueOf(str)
    }

    //region Fragment Manager
    private fun replaceFragment(fragment: Fragment, type: NotesScreenType) {
        replaceFragment(fragment, type, null)
    }

    /**
     * The fragment argument is built by the caller before this runs, so builders such as
     * createNoteFragment still see the screen being left in currentScreen. The settings, persisted
     * history, presenter and back stack are then updated in that order.
     */
    private fun replaceFragment(fragment: Fragment, type: NotesScreenType, searchTerm: String?) {
        currentScreen = type

        screenSettings.updateScreenNavigationHistory(type)

        CommonLogosServices.getWorkspaceManager().updateNotesSettings(worksheetSectionId, screenSettings.getScreenHistoryString(), searchTerm)

        historyPresenter.updateHistory(type, searchTerm)

        backStackManager.replaceFragment(type, searchTerm, R.id.notes_fragment_container) {
            fragment 
        }
    }

    /**
     * The toolbar stays disabled and the workspace control hidden until closeModal restores them;
     * the animator set starts only when the modal reports itself visible.
     */
    private fun openModal(fragment: WorkspaceAnimationFragment) {
        toolbar.isEnabled = false

        val animatorSet = AnimatorSet()
        animatorSet.play(ValueAnimator.ofInt(0, 1))

        val control = WorkspaceControlService.get(view?.context)
        control?.hide()

        fragment.onVisible { animatorSet.start() }

        val modalView = view?.findViewById<FrameLayout>(R.id.notes_modal)
        // The container is made visible before the transaction so the modal has a shown parent
        // when it attaches.
        modalView!!.visibility = View.VISIBLE

        childFragmentManager.beginTransaction().replace(R.id.notes_modal, fragment).commit()
    }
    //endregion Fragment Manager

    //region Fragments Builder
    private fun createMainCategoriesFragment() : Fragment {
        val title = getString(R.string.notes_title)
        // The root screen has no parent screen and an empty search hint.
        return NotesCategoriesFragment.newInstance(title, "", null, NotesScreenType.MAIN_CATEGORIES)
    }

    private fun createNotebooksFragment() : Fragment {
        val title = getString(R.string.notes_notebooks_title)
        val searchHint = getString(R.string.notes_search_notebooks_hint)
        return NotesCategoriesFragment.newInstance(title, searchHint, NotesScreenType.MAIN_CATEGORIES, NotesScreenType.NOTEBOOKS)
    }

    private fun createTrashFragment() : Fragment {
        val title = getString(R.string.notes_trash_title)
        return NotesCategoriesFragment.newInstance(title, "", NotesScreenType.MAIN_CATEGORIES, NotesScreenType.TRASH)
    }

    private fun createNotesTrashedFragment() : Fragment {
        val title = getString(R.string.notes_all_trashed_notes)
        val searchHint = getString(R.string.notes_all_notes_search_hint)
        return NoteListFragment.newInstance(null, title, searchHint, NotesScreenType.TRASH, NotesScreenType.TRASH_NOTES)
    }

    private fun createNotebooksTrashedFragment() : Fragment {
        val title = getString(R.string.notes_notebooks_trashed_title)
        val searchHint = getString(R.string.notes_search_notebooks_hint)
        return NotesCategoriesFragment.newInstance(title, searchHint, NotesScreenType.TRASH, NotesScreenType.TRASH_NOTEBOOKS)
    }

    private fun createAllNotesListFragment() : Fragment {
        val title = getString(R.string.notes_all_notes)
        val searchHint = getString(R.string.notes_all_notes_search_hint)
        return NoteListFragment.newInstance(null, title, searchHint, NotesScreenType.MAIN_CATEGORIES, NotesScreenType.ALL_NOTES)
    }

    private fun createNotebookNotesListFragment(notebookId: String?) : Fragment {
        val notebookTitle = getString(R.string.notes_notebook_title)
        // The search hint is formatted with the notebook title string.
        val searchHint = getString(R.string.notes_notebook_search_hint, notebookTitle)
        return NoteListFragment.newInstance(notebookId, notebookTitle, searchHint, NotesScreenType.NOTEBOOKS, NotesScreenType.NOTES_FOR_NOTEBOOK)
    }

    /**
     * The parent screen is the one screenSettings records before NOTE, otherwise the current
     * screen unless it is already NOTE, otherwise MAIN_CATEGORIES. Example: with no recorded
     * previous screen and NOTES_FOR_NOTEBOOK current, the note's parent is NOTES_FOR_NOTEBOOK.
     */
    private fun createNoteFragment(noteId: String?) : Fragment {

        val previousScreen = screenSettings.getPreviousScreen(NotesScreenType.NOTE)
        if (previousScreen != null)  {
            return NoteFragment.newInstance(noteId, getString(R.string.notes_note_title), previousScreen)
        } else if (currentScreen != NotesScreenType.NOTE) {
            return NoteFragment.newInstance(noteId, getString(R.string.notes_note_title), currentScreen)
        }

        return NoteFragment.newInstance(noteId, getString(R.string.notes_note_title), NotesScreenType.MAIN_CATEGORIES)
    }
    //endregion Fragments Builder

    companion object {
        @JvmStatic
        fun newInstance(worksheetSectionId: String): MainNotesFragment {
            val args = Bundle()
            args.putString("WorksheetSectionId", worksheetSectionId)
            val fragment = MainNotesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
