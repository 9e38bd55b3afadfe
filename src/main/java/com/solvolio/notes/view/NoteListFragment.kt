/*
 * Shows a paged, searchable and filterable list of notes for one of three screens: all notes, a
 * single notebook's notes, or trashed notes. User actions are forwarded to NoteListPresenter,
 * which calls back through the INoteListView methods here (load, updateNote, removeNote,
 * selectItems and others) to change the NoteListAdapter. The parent fragment, reached through
 * INotesParentFragment, owns the toolbar, navigation and the saved search and filter model that
 * each reload reads. Paging depends on nextNoteKey and loading: a fetch starts only when a next
 * key exists and no request is running. Selection mode changes the toolbar menu, turns off
 * pull-to-refresh and shows a bottom options bar that moves up when the workspace controls appear.
 */
package com.solvolio.notes.view

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.Note
import com.solvolio.notes.viewinterface.INoteClickListener
import com.solvolio.notes.viewinterface.INoteListView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NoteListPresenter
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Most parent calls are skipped when the parent does not implement INotesParentFragment, but
 * setUpContent, loadNotes and onNoteClick cast it directly, so those paths require that interface.
 */
class NoteListFragment : Fragment(), INoteListView, INoteClickListener {

    private lateinit var fragmentTitle: String
    private lateinit var searchHint: String
    /**
     * Screen that goToPreviousScreen opens, used by the toolbar home button, by back presses in a
     * modal parent and by presenter requests.
     */
    private lateinit var previousScreen: NotesScreenType
    /**
     * Picks the presenter load method, the visible toolbar items and the actions offered for
     * selected notes.
     */
    private lateinit var currentScreen: NotesScreenType
    /**
     * True from the end of view setup in onCreateView until onDestroyView, and returned by
     * isActive.
     */
    private var active: Boolean = false

    /**
     * Created with the fragment rather than the view, so it outlives view recreation; its jobs are
     * cancelled in onDestroy.
     */
    private val presenter = NoteListPresenter(this)
    /**
     * True between selectItems and cancelSelection; the back handler and notebookTitle both check
     * it.
     */
    private var selectionMode: Boolean = false

    /**
     * Created in onCreate, so its rows survive view recreation and onCreateView can skip reloading
     * when items remain.
     */
    private lateinit var adapter: NoteListAdapter
    /**
     * Notebook id from the arguments, or an empty string when none was passed; used for notebook
     * loads, renaming, trashing, new notes and the filter modal.
     */
    private lateinit var listId: String

    // Views
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var chipView: ChipView<FilterItemModel>
    private lateinit var notesFilter: ImageView
    private lateinit var numberSelectedView: TextView
    private lateinit var multiSelectKebab: ImageView
    private lateinit var selectionOptions: ConstraintLayout
    private lateinit var loadingProgress: ProgressBar

    // Key of the next page of notes. Value is null if there are no more pages.
    private var loading: Boolean = false
    /**
     * Set to null before a refresh or filter reset so the next request starts at the first page.
     * The loading flag above it is set just before each request and cleared in load, which stops
     * the scroll listener from starting a second request while one is running.
     */
    private var nextNoteKey: String? = null

    private lateinit var searchComponent: SearchComponent

    private lateinit var renameNotebookEditText: EditText

    /**
     * Set just before the fragment writes saved search text into the box, so the search callback
     * skips one refresh; the callback then always clears it.
     */
    private var setSearchBoxText = false

    // Filters
    private var filtersAppliedList: MutableList<FilterItemModel> = mutableListOf()

    /**
     * Save-button action for the rename dialog; it reads renameNotebookEditText, which
     * renameNotebook assigns before showing the dialog.
     */
    private val renameNotebook = DialogInterface.OnClickListener { _, _ ->
        presenter.renameNotebook(listId, renameNotebookEditText.text.toString())
    }

    /**
     * Handles "NoteUpdated" local broadcasts and asks the presenter to refetch only when the
     * intent carries a note id that is in the adapter, so notes outside the loaded pages are
     * ignored.
     */
    private val noteUpdatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noteId = intent.getStringExtra("NoteId")
            if (noteId != null && adapter.containsNote(noteId)) {
                presenter.updateNote(noteId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = NoteListAdapter(this)
    }

    /**
     * The arguments must be read before setUpToolbar and before any load, because both read
     * currentScreen, fragmentTitle and searchHint.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.notes_list, container, false)

        swipeRefresh = view.findViewById(R.id.swipe_to_refresh_layout)
        recyclerView = view.findViewById(R.id.notes_list)
        searchBox = view.findViewById(R.id.notes_search)
        // The chip row is rebuilt with each view; removing a chip calls onChipRemoved.
        chipView = ChipView(view.findViewById<FlexboxLayout>(R.id.filters_applied), this::onChipRemoved, context)
        notesFilter = view.findViewById(R.id.notes_filter)
        selectionOptions = view.findViewById(R.id.selection_options)
        numberSelectedView = view.findViewById(R.id.number_selected)
        multiSelectKebab = view.findViewById(R.id.multi_select_options)
        loadingProgress = view.findViewById(R.id.loading_progress)

        // newInstance leaves this key out for a null or empty notebook id, which gives an empty
        // listId here.
        listId = if (requireArguments().containsKey(LIST_ID)) {
            requireArguments().getString(LIST_ID)!!
        } else {
            ""
        }

        searchComponent = SearchComponent()

        // Opens the parent's filter modal with the current search text, the notebook id and
        // whether the trash is showing.
        notesFilter.setOnClickListener {
            val showTrashed = currentScreen === NotesScreenType.TRASH_NOTES
            val parentFragment = parentFragment
            if (parentFragment is INotesParentFragment) {
                parentFragment.openFilterModal(searchBox.text?.toString() ?: "", listId, showTrashed)
            }
        }

        // updateSelectionCount turns this button off at a count of zero, and showBottomSheetDialog
        // shows nothing for an empty selection.
        multiSelectKebab.setOnClickListener {
            val selectedIds = adapter.selectedNoteIds
            showBottomSheetDialog(selectedIds)
        }

        // These reads use !! and casts, so the fragment must be built by newInstance or with the
        // same keys, or view creation throws.
        fragmentTitle = requireArguments().getString(FRAGMENT_TITLE)!!
        searchHint = requireArguments().getString(SEARCH_HINT)!!
        currentScreen = requireArguments().getSerializable(CURRENT_SCREEN) as NotesScreenType
        previousScreen = requireArguments().getSerializable(PREVIOUS_SCREEN) as NotesScreenType

        // Pull-to-refresh hides its own spinner at once, clears the paging key so the presenter
        // starts again from the first page, and marks a request as running.
        swipeRefresh.setOnRefreshListener {
            loading = true
            swipeRefresh.isRefreshing = false
            nextNoteKey = null
            presenter.refreshItems()
        }

        val layoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(layoutManager)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fetches the next page only while scrolling down, when another page exists, when
                // no request is running and when the list is near its end. Setting loading here
                // keeps the scroll events that follow from starting duplicate requests.
                if (dy > 0 && nextNoteKey != null && !loading && recyclerView.isNearingEnd()) {
                    loading = true
                    loadNotes()
                }
            }
        })

        // The dividers follow the layout manager's orientation, which is vertical by default for
        // LinearLayoutManager.
        val orientation = (recyclerView.getLayoutManager() as LinearLayoutManager).orientation
        val dividerItemDecoration = DividerItemDecoration(recyclerView.getContext(), orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.setAdapter(adapter)

        active = true

        setUpToolbar(fragmentTitle)
        setNotesSearchHint(searchHint)

        // The handler returns true when it consumes the back press. It acts only when the parent
        // implements INotesParentFragment and says it is visible. In selection mode, back cancels
        // the selection; in a modal parent, it opens the previous screen. Otherwise it returns
        // false and leaves the press to others.
        val backButtonListener = BackButtonLifecycleObserver(
            activity,
            { true },
            handler@{
                val parentFragment = parentFragment
                if (parentFragment !is INotesParentFragment || !parentFragment.currentlyVisible()) {
                    return@handler false
                }

                return@handler if (selectionMode) {
                    cancelSelection()
                    true
                } else if (isModal()) {
                    goToPreviousScreen()
                    true
                } else {
                    false
                }
            })

        // Bound to the view lifecycle so that back handling stops with the view.
        viewLifecycleOwner.lifecycle.addObserver(backButtonListener)

        // An empty adapter means a first creation or a cleared list, for example after
        // createNewNote, so filters and search are restored and loaded. Otherwise the rows are
        // kept and only the new chip row needs the filters drawn again.
        if (adapter.itemCount == 0) {
            setUpContent()
        } else {
            chipView.addAllChips(filtersAppliedList)
        }

        // Touches on the list go through the workspace controls touch listener.
        recyclerView.setOnTouchListener(
            WorkspaceControlService.createTouchListener(requireContext(), { true }, { true })
        )

        return view
    }

    /**
     * Attaches the search box here and detaches it in onDestroyView. A text change that did not
     * come from the fragment is passed to the parent and triggers a refresh. The note receiver
     * registered here stays registered until onDestroy.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val activity: FragmentActivity = requireActivity()
        searchComponent.attach(activity, searchBox, {
            if (!setSearchBoxText) {
                val parentFragment = parentFragment
                if (parentFragment is INotesParentFragment) {
                    parentFragment.updateSearchText(searchBox.text.toString())
                }
                presenter.refreshItems()
            }
            setSearchBoxText = false
        })

        val localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
        localBroadcastManager.registerReceiver(noteUpdatedReceiver, IntentFilter("NoteUpdated"));
    }

    /**
     * After this, isActive reports that no view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        active = false
        searchComponent.detach()

    }

    override fun isActive(): Boolean {
        return active
    }

    /**
     * The workspace controls receiver is registered only in selection mode, but it is unregistered
     * here in every case, together with the note receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        val localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
        localBroadcastManager.unregisterReceiver(noteUpdatedReceiver)
        localBroadcastManager.unregisterReceiver(workspaceControlsReceiver)
        presenter.cancelJobs()
        adapter.cancelJobs()
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) loadingProgress.visibility = View.VISIBLE else loadingProgress.visibility = View.GONE
    }

    /**
     * Runs a full reset: it clears rows, chips, filters and the paging key, then reloads from the
     * parent model.
     */
    override fun reloadItems() {
        resetFilters()
    }

    /**
     * Storing the new title means cancelSelection and the rename dialog later use the new name.
     */
    override fun updateNotebookTitle(newNotebookTitle: String) {
        fragmentTitle = newNotebookTitle
        setUpToolbar(newNotebookTitle)
        searchHint = getString(R.string.notes_notebook_search_hint, newNotebookTitle)
        setNotesSearchHint(searchHint)
    }

    override fun updateNote(note: Note) {
        adapter.updateNote(note)
    }

    override fun removeNote(noteId: String) {
        adapter.removeNote(noteId)
    }

    /**
     * Appends a page after the existing rows. A null key stops scroll paging until a reset.
     */
    override fun load(notes: List<Note>, nextNoteKey: String?) {
        loading = false
        adapter.addItems(notes)
        this.nextNoteKey = nextNoteKey
    }

    /**
     * In selection mode the cancel menu stays and fragmentTitle is left unchanged, so
     * cancelSelection later restores the title stored before.
     */
    override fun notebookTitle(title: String) {
        searchHint = getString(R.string.notes_notebook_search_hint, title)
        if (!selectionMode) {
            setUpToolbar(title)
        } else {
            setToolbarCancel()
        }

        setNotesSearchHint(searchHint)
    }

    /**
     * A notebook that cannot be loaded sends the user back to the main categories screen.
     */
    override fun notebookError() {
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.goToNotesScreen(NotesScreenType.MAIN_CATEGORIES)
        }
    }

    override fun previousScreen() {
        goToPreviousScreen()
    }

    override fun createNewNote(noteId: String) {
        // Emptied so the list loads again, new note included, when the user comes back to it.
        adapter.clearItems()
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.createNewNote(noteId)
        }
    }

    /**
     * The context must implement IAnimationControl. An index of -1 means a new worksheet built
     * from settings; any other index selects that worksheet. Both paths open WorkspaceEditorScreen
     * without adding it to history, then after 485 ms add or select the worksheet and set the
     * FROM_EDITOR state. For example, index 3 sets FROM_WORKSPACE_SCROLL, navigates, then selects
     * worksheet 3.
     */
    override fun goToScreen(worksheetIndex: Int, settings: String) {
        val animationControls = this.context as IAnimationControl
        if (worksheetIndex != -1) {
            animationControls.setAnimationState(AnimationState.FROM_WORKSPACE_SCROLL)
            val navigation = ScreenNavigator.get(this.context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()
            navigation?.go()

            Handler().postDelayed({
                WorkspaceManager.setSelectedWorksheet(worksheetIndex)
                animationControls.setAnimationState(AnimationState.FROM_EDITOR)
            }, 485)
        } else {
            animationControls.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
            val navigation = ScreenNavigator.get(this.context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()
            navigation?.go()

            Handler().postDelayed({
                WorkspaceManager.addWorksheet(settings)
                animationControls.setAnimationState(AnimationState.FROM_EDITOR)
            }, 485)
        }
    }

    /**
     * The count text always updates. Zero turns off the options button, tints it and hides the
     * count. A positive count turns the button back on only when the count view is not yet
     * visible, so going from 0 to 1 turns it on and going from 1 to 2 changes only the text.
     */
    override fun updateSelectionCount(count: Int) {
        numberSelectedView.text = getString(R.string.notes_selected_count, count)
        if (count == 0) {
            multiSelectKebab.isEnabled = false
            val disabledColor = ContextCompat.getColor(requireContext(), R.color.disabled_color)
            multiSelectKebab.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN)
            numberSelectedView.visibility = View.GONE
        } else if (count > 0 && numberSelectedView.visibility != View.VISIBLE) {
            multiSelectKebab.isEnabled = true
            multiSelectKebab.clearColorFilter()
            numberSelectedView.visibility = View.VISIBLE
        }
    }

    /**
     * Every row is marked changed so that all of them redraw with the selection state. The options
     * bar margin is set now, and after that through workspaceControlsReceiver.
     */
    override fun selectItems(noteId: String) {
        swipeRefresh.isEnabled = false
        selectionMode = true
        adapter.setSelection(selectionMode, noteId)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        setToolbarCancel()
        selectionOptions.visibility = View.VISIBLE
        adjustBottomControlMargin()

        val localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
        // Unregistering before registering keeps the receiver from being added twice when
        // selection mode starts again.
        localBroadcastManager.unregisterReceiver(workspaceControlsReceiver)
        localBroadcastManager.registerReceiver(
            workspaceControlsReceiver,
            IntentFilter("WorkspaceControlService.SHOWING_CONTROLS_CHANGED"))
    }

    /**
     * Notes in the trash do not open; other notes open through the parent, which is cast directly
     * here.
     */
    public override fun onNoteClick(note: Note) {
        if (currentScreen !== NotesScreenType.TRASH_NOTES) {
            val parentFragment = getParentFragment() as INotesParentFragment
            parentFragment.goToNotesScreen(note.notesScreenType, note.id)
        }
    }

    public override fun onNoteLongClick(note: Note) {
        presenter.selectNotes(note.id)
    }

    public override fun onNoteAnchorClicked(noteAnchor: NoteAnchorDto) {
        presenter.itemClicked(noteAnchor)
    }

    /**
     * Public entry for callers outside the view contract; it runs the same reset as reloadItems.
     */
    fun newFiltersApplied() {
        resetFilters()
    }

    /**
     * May be called before onCreate, hence the check that the adapter exists. It loads only when
     * the list is empty and no request is running, and it reuses the current filters without
     * reading them from the model.
     */
    fun syncingComplete() {
        if (::adapter.isInitialized) {
            if (adapter.itemCount == 0 && !loading) {
                loadNotes()
            }
        }
    }

    private fun setNotesSearchHint(hint: String) {
        searchBox.hint = hint
    }

    /**
     * toMutableList copies the model's filters, so removing a chip never changes the model's list
     * directly. Saved search text is written into the box only when the box is blank, and the flag
     * is set first so the search callback does not refresh a second time.
     */
    private fun setUpContent() {
        val parentFragment = parentFragment as INotesParentFragment
        val model = parentFragment.getModel()
        filtersAppliedList = model?.filtersList?.toMutableList() ?: mutableListOf()
        val searchText = model?.searchQuery ?: ""
        if (searchBox.getText().isBlank() && searchText.isNotEmpty()) {
            setSearchBoxText = true
            searchBox.setText(searchText)
        }

        chipView.addAllChips(filtersAppliedList)
        loadNotes()
    }

    /**
     * The search text comes from the parent model's query, then from the box, then from an empty
     * string. For screen types other than the three listed, nothing is requested and loading
     * remains true.
     */
    private fun loadNotes() {
        loading = true

        val parentFragment = parentFragment as INotesParentFragment
        val model = parentFragment.getModel()
        val searchText = model?.searchQuery ?: searchBox.text?.toString() ?: ""

        if (searchBox.getText().isBlank() && searchText.isNotBlank()) {
            setSearchBoxText = true
            searchBox.setText(searchText)
        }

        when (currentScreen) {
            NotesScreenType.ALL_NOTES -> {
                presenter.loadNotes(nextNoteKey, searchText, filtersAppliedList)
            }
            NotesScreenType.NOTES_FOR_NOTEBOOK -> {
                presenter.loadNotebookNotes(listId, nextNoteKey, searchText, filtersAppliedList)
            }
            NotesScreenType.TRASH_NOTES -> {
                presenter.loadTrashedNotes(searchText, nextNoteKey, filtersAppliedList)
            }
            else -> {
                Log.e("NotesListFragment", "Screen ${currentScreen}not supported for this fragment.")
            }
        }
    }

    /**
     * The reset reloads filters from the parent model, so the model has to receive the remaining
     * list before resetFilters. For example, removing A from [A, B] gives the model [B], then the
     * reset clears everything and reloads with [B].
     */
    private fun onChipRemoved(filterItem: FilterItemModel) {
        filtersAppliedList.remove(filterItem)
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.updateModelList(filtersAppliedList)
        }

        resetFilters()

    }

    /**
     * Everything is cleared before setUpContent so that the reload starts at the first page with
     * the model's filters.
     */
    private fun resetFilters() {
        adapter.clearItems()
        chipView.clear()
        filtersAppliedList.clear()
        nextNoteKey = null
        setUpContent()
    }

    internal fun goToPreviousScreen() {
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.goToNotesScreen(previousScreen)
        }
    }

    /**
     * Rebuilds the whole menu on each call by clearing and inflating it, and replaces the click
     * listener each time. Rename and trash appear only on a notebook's screen, New note is hidden
     * in the trash, and the stored title is updated.
     */
    private fun setUpToolbar(title: String) {
        fragmentTitle = title
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            val toolbar: Toolbar = parentFragment.getToolbar()

            toolbar.setTitle(title)
            parentFragment.showHomeAsUp(true) {
                goToPreviousScreen()
            }

            val menu: Menu = toolbar.menu
            menu.clear()
            val inflater: MenuInflater = MenuInflater(context)
            inflater.inflate(R.menu.notes_toolbar_menu, menu)
            val more = menu.findItem(R.id.notebook_overflow)
            more.setVisible(true)

            val tint = ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor)
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tint, BlendModeCompat.MODULATE)

            val notebookItemEdit = menu.findItem(R.id.edit_notes)
            notebookItemEdit.icon.colorFilter = colorFilter

            val renameItem = menu.findItem(R.id.rename_notebook)
            renameItem.icon.colorFilter = colorFilter

            val trashNotebook = menu.findItem(R.id.trash_notebook)
            trashNotebook.icon.colorFilter = colorFilter

            if (currentScreen !== NotesScreenType.NOTES_FOR_NOTEBOOK) {
                renameItem.setVisible(false)
                trashNotebook.setVisible(false)
            }

            if (currentScreen === NotesScreenType.TRASH_NOTES) {
                val newNote = menu.findItem(R.id.new_note)
                newNote.setVisible(false)
            }

            val viewSettings = menu.findItem(R.id.notes_view_settings)
            viewSettings.icon.colorFilter = colorFilter

            parentFragment.setSyncingIcon()

            // Returns true for every item, so every click counts as handled.
            toolbar.setOnMenuItemClickListener { menuItem ->
                // Handle item selection
                when (menuItem.getItemId()) {
                    R.id.new_note -> {
                        presenter.createNewNote(listId)
                    }
                    R.id.rename_notebook -> {
                        renameNotebook()
                    }
                    R.id.trash_notebook -> {
                        presenter.trashNotebook(listId)
                    }
                    R.id.edit_notes -> {
                        presenter.selectNotes()
                    }
                    R.id.notes_view_settings -> {
                        val parentFragment = parentFragment
                        if (parentFragment is INotesParentFragment) {
                            parentFragment.showViewSettings()
                        }
                    }
                    else -> System.out.println("Item title " + menuItem.title)
                }
                true
            }
        }
    }

    /**
     * Replaces the toolbar menu with a single cancel action that ends selection mode.
     */
    private fun setToolbarCancel() {
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            val toolbar: Toolbar = parentFragment.getToolbar()

            val menu: Menu = toolbar.menu
            menu.clear()

            val inflater: MenuInflater = MenuInflater(context)
            inflater.inflate(R.menu.notes_toolbar_menu_cancel, menu)

            toolbar.setOnMenuItemClickListener { menuItem ->
                // Handle item selection
                when (menuItem.getItemId()) {
                    R.id.cancel_menu_item -> {
                        cancelSelection()
                    }
                    else -> {
                        System.out.println("Item title " + menuItem.title)
                    }
                }
                true
            }
        }
    }

    /**
     * Fills the field with the current title and puts the cursor at its end. Save passes the text
     * and listId to the presenter; cancel has no action and only closes the dialog.
     */
    internal fun renameNotebook() {
        val renameDocumentView = LayoutInflater.from(context).inflate(R.layout.rename_document_popup, null)
        renameNotebookEditText = renameDocumentView.findViewById(R.id.new_document_name)
        renameNotebookEditText.setText(fragmentTitle)
        renameNotebookEditText.setSelection(renameNotebookEditText.text.length)
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle(R.string.notes_rename_notebook)
            .setMessage(R.string.notes_rename_notebook_message)
            .setView(renameDocumentView)
            .setPositiveButton(R.string.notes_new_notebook_save, renameNotebook)
            .setNegativeButton(R.string.notes_new_notebook_cancel, null)
        alertDialogBuilder.create().show()
    }

    private fun editTags(selectedIds: List<String>) {
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.openEditTagsModal(selectedIds)
        }
    }

    /**
     * Each action captures the selection as it was when the sheet opened. All-notes and notebook
     * screens offer tag editing and trash; the trash screen offers restore and permanent delete.
     */
    private fun showBottomSheetDialog(selectedIds: List<String>) {
        val itemList: MutableList<LansavioBottomSheetItem> = ArrayList()

        val editTagsItem = LansavioBottomSheetItem(R.string.notes_edit_tags_title) {
            editTags(
                selectedIds
            )
        }

        val restoreItem: LansavioBottomSheetItem = LansavioBottomSheetItem(R.string.notes_trash_restore) {
            presenter.restoreNoteIds(
                selectedIds
            )
        }

        val trashItem: LansavioBottomSheetItem = LansavioBottomSheetItem(R.string.notes_move_to_trash) {
            presenter.trashNotes(
                selectedIds
            )
        }

        val deleteForeverItem: LansavioBottomSheetItem =
            LansavioBottomSheetItem(R.string.notes_trash_permanently_delete) {
                presenter.permanentlyDeleteNoteIds(
                    selectedIds.toList()
                )
            }


        // An empty selection shows no sheet; an unsupported screen is logged and still opens a
        // sheet with no items.
        if (selectedIds.isNotEmpty()) {
            when (currentScreen) {
                NotesScreenType.ALL_NOTES, NotesScreenType.NOTES_FOR_NOTEBOOK -> {
                    itemList.add(editTagsItem)
                    itemList.add(trashItem)
                }
                NotesScreenType.TRASH_NOTES -> {
                    itemList.add(restoreItem)
                    itemList.add(deleteForeverItem)
                }
                else -> Log.e("NotesListFragment", "Multi Select is not supported for $currentScreen screen.")
            }

            val lansavioBottomSheetDialog = LansavioBottomSheetDialog(requireContext(), itemList)
            lansavioBottomSheetDialog.show()
        }
    }

    /**
     * Reverses selectItems: redraws all rows without selection, restores the toolbar with the
     * stored title, hides the options bar and stops listening for control changes.
     */
    private fun cancelSelection() {
        swipeRefresh.isEnabled = true
        selectionMode = false
        adapter.setSelection(selectionMode)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        setUpToolbar(fragmentTitle)
        selectionOptions.visibility = View.GONE

        val localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
        localBroadcastManager.unregisterReceiver(workspaceControlsReceiver)
    }

    /**
     * The bottom margin equals the workspaceControlHeight attribute when the workspace controls
     * are showing and the parent is not in its top worksheet section; otherwise it is 0. Nothing
     * changes when the parent lacks the interface or the layout params carry no margins.
     */
    private fun adjustBottomControlMargin() {
        val controls = WorkspaceControlService.get(context)
        val controlsShowing = controls != null && controls.showingControls()

        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            val topWorksheet = parentFragment.isInTopWorksheetSection()

            val params = selectionOptions.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                // Add margin to bottom when workspace bottom controls are visible.
                params.bottomMargin = when {
                    controlsShowing && !topWorksheet -> ContextUtility.obtainStyledIntegerDimension(
                        context,
                        R.attr.workspaceControlHeight
                    )
                    else -> 0
                }
                selectionOptions.layoutParams = params
            }
        }
    }

    /**
     * Registered only during selection mode, so the options bar follows changes in the workspace
     * controls.
     */
    private val workspaceControlsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                adjustBottomControlMargin()
            }
        }
    }

    /**
     * Gives false when the parent does not implement INotesParentFragment.
     */
    private fun isModal(): Boolean {
        return (parentFragment as? INotesParentFragment)?.isModal() ?: false
    }

    companion object {
        const val LIST_ID = "ListId"
        const val FRAGMENT_TITLE = "FragmentTitle"
        const val SEARCH_HINT = "SearchHint"
        const val CURRENT_SCREEN = "CurrentScreen"
        const val PREVIOUS_SCREEN = "PreviousScreen"

        /**
         * Builds the argument bundle that onCreateView needs. The notebook id is left out when it
         * is null or empty; all other values are always stored.
         */
        @JvmStatic
        fun newInstance(
            notebookId: String?,
            fragmentTitle: String,
            searchHint: String,
            previousScreen: NotesScreenType,
            currentScreen: NotesScreenType
        ): NoteListFragment {
            val args = Bundle()
            if (notebookId != null && notebookId.isNotEmpty()) {
                args.putString(LIST_ID, notebookId)
            }

            args.putString(FRAGMENT_TITLE, fragmentTitle)
            args.putString(SEARCH_HINT, searchHint)
            args.putSerializable(PREVIOUS_SCREEN, previousScreen)
            args.putSerializable(CURRENT_SCREEN, currentScreen)
            val fragment = NoteListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
