/*
 * Shows a list of note categories for one notes screen (the main category menu, the notebook list,
 * the trash summary or the trashed notebooks), chosen by the arguments that newInstance stores.
 * onCreateView reads those arguments and wires the views, then setUpContent either builds fixed
 * rows locally or asks the presenter to load a page. The presenter answers through the
 * INoteCategoriesView callbacks such as load, reloadItems and selectItems, which feed the adapter.
 * Paging state is shared by the scroll listener, swipe-to-refresh and load through nextNotebookKey
 * and the loading flag. Selection mode swaps the toolbar menu and shows an action bar with a
 * bottom sheet, and it listens for workspace-control broadcasts until it is cancelled or the view
 * is destroyed.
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
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.viewinterface.IItemClickListener
import com.solvolio.notes.viewinterface.INoteCategoriesView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NotesCategoriesPresenter
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService

class NotesCategoriesFragment : Fragment(), IItemClickListener, INoteCategoriesView {

    /**
     * Created in onCreate rather than onCreateView, so its items survive view recreation;
     * onCreateView relies on this to skip reloading when itemCount is already nonzero.
     */
    private lateinit var adapter: CategoryAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var selectionOptions: ConstraintLayout
    private lateinit var multiSelectKebab: ImageView
    private lateinit var numberSelectedView: TextView
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var loadingProgress: ProgressBar
    /**
     * Rebound each time createNewNotebook inflates a dialog; createNotebook reads whichever
     * instance was bound last, at click time.
     */
    private lateinit var newNotebookEditText: EditText
    /**
     * Rebound by renameNotebook(String) for each dialog and read by the renameNotebook listener
     * when the save button is pressed.
     */
    private lateinit var renameNotebookEditText: EditText
    private lateinit var fragmentTitle: String
    /**
     * Decides which loader runs, which menu items show, whether search and swipe are enabled, and
     * whether item clicks and long presses do anything.
     */
    private lateinit var currentScreen: NotesScreenType
    private lateinit var searchHint: String
    /**
     * Null when newInstance got no previous screen; goToPreviousScreen then does nothing.
     */
    private var previousScreen: NotesScreenType? = null
    /**
     * True while a page request is outstanding. It is set by refresh, by the scroll listener and
     * by setUpContent, and it is cleared only in load, which keeps the scroll listener from firing
     * a second request for the same page.
     */
    private var loading = false
    /**
     * Paging cursor returned with the last page. Null means either nothing loaded yet or no
     * further pages; the scroll listener only fetches while it is non-null, and refresh and
     * reloadItems reset it to start from the first page.
     */
    private var nextNotebookKey: String? = null
    /**
     * Icon tint, resolved in onCreateView and 0 until then; it is passed to every presenter load
     * and used for the rows built locally.
     */
    private var color = 0
    private var selectionMode = false
    /**
     * Raised just before setUpContent writes the search box itself, so the search callback skips
     * one parent update and refresh, then lowers it again.
     */
    private var setSearchBoxText = false
    private lateinit var searchComponent: SearchComponent
    /**
     * Built at construction with this fragment as its view; its jobs are cancelled only in
     * onDestroy.
     */
    val presenter = NotesCategoriesPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = CategoryAdapter(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val contents = inflater.inflate(R.layout.notes_categories, container, false)
        swipeRefresh = contents.findViewById(R.id.swipe_to_refresh_layout)
        recyclerView = contents.findViewById(R.id.notes_categories)
        searchBox = contents.findViewById(R.id.notes_search)
        searchComponent = SearchComponent()
        selectionOptions = contents.findViewById(R.id.selection_options)
        numberSelectedView = contents.findViewById(R.id.number_selected)
        multiSelectKebab = contents.findViewById(R.id.multi_select_options)
        loadingProgress = contents.findViewById(R.id.loading_progress)
        // These arguments are required; the non-null assertions and the cast throw if the fragment
        // was created without newInstance.
        fragmentTitle = requireArguments().getString("FragmentTitle")!!
        searchHint = requireArguments().getString("SearchHint")!!
        currentScreen = requireArguments().getSerializable("CurrentScreen") as NotesScreenType

        // Optional, because newInstance stores it only when a previous screen is given.
        if (requireArguments().containsKey("PreviousScreen")) {
            previousScreen = requireArguments().getSerializable("PreviousScreen") as NotesScreenType
        }

        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loading = true
                // The pull spinner is dismissed at once, and the cursor reset makes the following
                // load start again from the first page.
                swipeRefresh.isRefreshing = false
                nextNotebookKey = null
                presenter.refreshItems()
            }
        })

        multiSelectKebab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Passes the adapter's current selection, so the sheet's actions apply to exactly
                // those notebook ids.
                showBottomSheetDialog(adapter.selectedNotebookIds)
            }
        })

        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can reach new rows. For example, after a page arrives with
                // a non-null key and loading false, scrolling near the end sets loading, requests
                // the next page with that key, and further scroll events are ignored until load
                // clears the flag.
                if (dy > 0) {
                    if (nextNotebookKey != null && !loading) {
                        if (recyclerView.isNearingEnd()) {
                            loading = true

                            // Only the two notebook screens page; the other screens never receive
                            // a key, so they never get here.
                            if (currentScreen == NotesScreenType.TRASH_NOTEBOOKS) {
                                presenter.loadTrashedNotebooks(
                                        nextNotebookKey,
                                        color,
                                        searchBox.text?.toString().orEmpty()
                                )
                            } else if (currentScreen == NotesScreenType.NOTEBOOKS) {
                                presenter.load(
                                        nextNotebookKey,
                                        color,
                                        searchBox.text?.toString().orEmpty()
                                )
                            }
                        }
                    }
                }
            }
        })

        // Dividers go on every screen except the main menu.
        if (currentScreen != NotesScreenType.MAIN_CATEGORIES) {
            val divider = DividerItemDecoration(
                    recyclerView.context,
                    (recyclerView.layoutManager as LinearLayoutManager).orientation
            )
            recyclerView.addItemDecoration(divider)
        }

        // The main menu and the trash summary hold fixed rows or counts rather than paged
        // notebooks, so pull-to-refresh is turned off there.
        if (currentScreen == NotesScreenType.MAIN_CATEGORIES
                || currentScreen == NotesScreenType.TRASH
        ) {
            swipeRefresh.isEnabled = false
        }

        setUpToolbar(fragmentTitle)
        setUpSearchBox(searchHint)

        // Returning true consumes the back press. The checks run in order: a parent that is not
        // visible declines, an active selection is cancelled first, and a modal parent moves to
        // the previous screen; anything else is left to default handling.
        BackButtonLifecycleObserver(activity, {true}, {
            val parentFragment = parentFragment as? INotesParentFragment
            if (!(parentFragment?.currentlyVisible() ?: false)) {
                false
            } else if (selectionMode) {
                cancelSelection()
                true
            } else if (isModal()) {
                goToPreviousScreen()
                true
            } else {
                false
            }
        }).let {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }

        // Resolved before the adapter is attached and before setUpContent, because both the
        // adapter icons and the loaders use this tint.
        color = ContextCompat.getColor(requireContext(), R.color.editor_item_icon_tint_color)
        adapter.setColorFilterForIcons(color)
        recyclerView.adapter = adapter
        // Only initialize content of new fragment if we aren't returning to an existing one.
        if (adapter.itemCount == 0) {
            setUpContent()
        }
        // The touch listener comes from WorkspaceControlService, and both of its conditions are
        // supplied as always true.
        recyclerView.setOnTouchListener(
                WorkspaceControlService.createTouchListener(
                        requireContext(), { true }, { true }
                )
        )
        return contents
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The search callback copies the typed text to the parent and reloads through the
        // presenter. It skips that step once when setUpContent filled the box itself, and it
        // always clears the flag afterwards.
        searchComponent.attach(requireActivity(), searchBox, {
            this.apply {
                if (!setSearchBoxText) {
                    (parentFragment as? INotesParentFragment)?.updateSearchText(
                            searchBox.text.toString())
                    presenter.refreshItems()
                }
                setSearchBoxText = false
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here covers the case where the view goes away while selection mode is
        // still active; LocalBroadcastManager ignores a receiver that is not registered.
        searchComponent.detach()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .unregisterReceiver(workspaceControlsReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter work is cancelled only when the fragment itself is destroyed, so loads
        // continue across view recreation, matching the adapter that persists.
        presenter.cancelJobs()
    }

    override fun onItemClick(
            adapterPosition: Int,
            category: NoteCategory
    ) {
        // Trashed notebooks cannot be opened, so a tap there does nothing; elsewhere the parent
        // navigates using the row's screen type and id, and the cast throws if the parent lacks
        // the interface.
        if (currentScreen == NotesScreenType.TRASH_NOTEBOOKS) return
        (parentFragment as INotesParentFragment).goToNotesScreen(
                category.notesScreenType, category.id
        )
    }

    override fun onItemLongClick(category: NoteCategory) {
        // Long press only starts selection on the two notebook screens, and rows with a null or
        // blank id, such as the built-in rows, are ignored.
        if (currentScreen != NotesScreenType.TRASH_NOTEBOOKS
                && currentScreen != NotesScreenType.NOTEBOOKS
        ) {
            return
        }

        val notebookId = category.id
        if (!notebookId.isNullOrBlank()) {
            presenter.selectNotebooks(notebookId)
        }
    }

    override fun setNoteNotebook(notebook: NoteCategory?) {
    }

    /**
     * For example, going from 0 to 2 enables and untints the kebab and shows the count. Going from
     * 2 to 3 only updates the text, because the count is already visible. Returning to 0 disables
     * the kebab, greys it and hides the count.
     */
    override fun updateSelectionCount(selectedIdsCount: Int) {
        numberSelectedView.text = getString(
            R.string.notes_selected_count,
            selectedIdsCount
        )

        if (selectedIdsCount == 0) {
            multiSelectKebab.isEnabled = false
            multiSelectKebab.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.disabled_color),
                PorterDuff.Mode.SRC_IN
            )
            numberSelectedView.visibility = View.GONE
        } else if (selectedIdsCount > 0
                && numberSelectedView.visibility != View.VISIBLE
        ) {
            multiSelectKebab.isEnabled = true
            multiSelectKebab.clearColorFilter()
            numberSelectedView.visibility = View.VISIBLE
        }
    }

    override fun progressBarVisible(isVisible: Boolean) {
        if (isVisible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    /**
     * Clears both the rows and the cursor before rerunning setUpContent, because load appends;
     * without the clear, a reload would duplicate rows.
     */
    override fun reloadItems() {
        adapter.clearItems()
        nextNotebookKey = null
        setUpContent()
    }

    /**
     * This is the end point of every load path, both the presenter pages and the locally built
     * rows. It clears the loading flag, stores the cursor (null stops paging), and appends to the
     * existing rows.
     */
    override fun load(notebooks: List<NoteCategory>, nextNotebookKey: String?) {
        loading = false
        this.nextNotebookKey = nextNotebookKey
        adapter.addItems(notebooks)
    }

    override fun loadTrashCount(totalNotebooks: Int, totalNotes: Int) {
        val categories = mutableListOf<NoteCategory>()

        // Skipped while detached, because getString and requireContext need a context; the counts
        // are then dropped.
        if (context != null) {
            categories.add(
                NoteCategory(
                    null,
                    getString(R.string.notes_all_trashed_notes),
                    totalNotes,
                    R.drawable.ic_menu_note_box,
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notes_trashed_note_icon_color
                    ),
                    false,
                    NotesScreenType.TRASH_NOTES
                )
            )

            categories.add(
                NoteCategory(
                    null,
                    getString(R.string.notes_notebooks_trashed_title),
                    totalNotebooks,
                    R.drawable.ic_menu_notebook,
                    color,
                    false,
                    NotesScreenType.TRASH_NOTEBOOKS
                )
            )

            // Passes the current cursor unchanged; the trash summary never pages.
            load(categories, nextNotebookKey)
        }
    }

    override fun loadNewNotebook(notebook: NoteCategory) {
        adapter.addNotebooks(listOf(notebook))
    }

    override fun createNewNote(noteId: String) {
        // When the parent does not implement the interface, the request is silently dropped.
        if (parentFragment is INotesParentFragment) {
            val parentFragment = parentFragment as INotesParentFragment

            parentFragment.createNewNote(noteId)
        }
    }

    override fun selectItems(notebookId: String) {
        // Pull-to-refresh is turned off while selecting, and cancelSelection turns it back on.
        swipeRefresh.isEnabled = false
        selectionMode = true
        adapter.setSelection(selectionMode, notebookId)
        // Every row is rebound so it can redraw in selection style.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        setToolbarCancel()
        selectionOptions.visibility = View.VISIBLE
        adjustBottomControlMargin()
        // Registered only while selection mode lasts; cancelSelection and onDestroyView unregister
        // it. Broadcasts adjust the selection bar margin as the workspace controls show or hide.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(
                workspaceControlsReceiver,
                IntentFilter("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")
            )
    }

    override fun updateNotebookItem(noteCategory: NoteCategory) {
        adapter.updateItem(noteCategory)
    }

    /**
     * Sets up the content once syncing has finished if nothing has been loaded yet.
     */
    fun syncingComplete() {
        // Can be called before onCreate has created the adapter, hence the isInitialized check.
        // The empty and not-loading conditions avoid starting a second load over one that is
        // running or already finished.
        if (this::adapter.isInitialized && adapter.itemCount == 0 && !loading) {
            setUpContent()
        }
    }

    private fun setUpSearchBox(searchHint: String) {
        searchBox.hint = searchHint
        if (!showSearchForScreen()) {
            searchBox.visibility = View.GONE
        }
    }

    private fun setUpContent() {
        loading = true
        val parent = (parentFragment as INotesParentFragment)
        // The parent model's query takes precedence over the box text. For example, with a model
        // query "a" and an empty box, the box is set to "a" with the flag raised, and NOTEBOOKS
        // then calls presenter.load(null, color, "a").
        val searchQuery = parent.model?.searchQuery ?: searchBox.text?.toString().orEmpty()
        if (searchBox.text.isBlank()) {
            setSearchBoxText = true
            searchBox.setText(searchQuery)
        }

        // Repeated here because reloadItems and syncingComplete also reach this path, not just
        // onCreateView.
        if (currentScreen == NotesScreenType.MAIN_CATEGORIES
                || currentScreen == NotesScreenType.TRASH
        ) {
            swipeRefresh.isEnabled = false
        }
        // Only the main menu is built locally; the other three screens wait for the presenter to
        // call load or loadTrashCount.
        when (currentScreen) {
            NotesScreenType.MAIN_CATEGORIES -> {
                mainCategoriesItems()
            }
            NotesScreenType.NOTEBOOKS -> {
                presenter.load(nextNotebookKey, color, searchQuery)
            }
            NotesScreenType.TRASH -> {
                presenter.loadTrashCount()
            }
            NotesScreenType.TRASH_NOTEBOOKS -> {
                presenter.loadTrashedNotebooks(nextNotebookKey, color, searchQuery)
            }
            else -> {
                Log.e(
                    "NotesCategoriesFragment",
                    "Screen " + currentScreen + "not supported for this fragment."
                )
            }
        }
    }

    /**
     * Does nothing without a previous screen or with a parent that lacks the interface.
     */
    internal fun goToPreviousScreen() {
        if (previousScreen != null
                && parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).goToNotesScreen(previousScreen!!)
        }
    }

    /**
     * Three fixed navigation rows with null ids and null counts; each row's screen type is the
     * destination passed to the parent on click.
     */
    private fun mainCategoriesItems() {
        val categories = mutableListOf<NoteCategory>()

        categories.add(
                NoteCategory(
                        null,
                        getString(R.string.notes_categories_all_notes),
                        null,
                        R.drawable.ic_menu_notes,
                        color,
                        false,
                        NotesScreenType.ALL_NOTES
                )
        )

        categories.add(
                NoteCategory(
                        null,
                        getString(R.string.notes_categories_notebooks),
                        null,
                        R.drawable.ic_menu_notebook,
                        color,
                        false,
                        NotesScreenType.NOTEBOOKS
                )
        )

        categories.add(
                NoteCategory(
                        null,
                        getString(R.string.notes_categories_trash),
                        null,
                        R.drawable.ic_menu_trash,
                        color,
                        false,
                        NotesScreenType.TRASH
                )
        )

        // Going through load clears the loading flag that setUpContent raised.
        load(categories, nextNotebookKey)
    }

    private fun setUpToolbar(fragmentTitle: String) {
        (parentFragment as? INotesParentFragment)?.apply {
            toolbar.title = fragmentTitle
            if (currentScreen == NotesScreenType.MAIN_CATEGORIES) {
                // The main menu is the root screen, so no up arrow is shown; every other screen's
                // up arrow goes to the previous screen.
                showHomeAsUp(false) {}
            } else {
                showHomeAsUp(true) { goToPreviousScreen() }
            }
            val menu = toolbar.menu
            menu.clear()
            MenuInflater(context).inflate(R.menu.categories_toolbar_menu, menu)
            if (currentScreen != NotesScreenType.NOTEBOOKS) {
                menu.findItem(R.id.new_notebook).isVisible = false
            }

            // The themed tint is applied with MODULATE, which multiplies it into the icon colors.
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(
                    requireContext(),
                    R.attr.menuItemIconTintColor
                ),
                BlendModeCompat.MODULATE
            )

            // The edit item starts selection and is shown only on screens where long press works
            // too.
            if (currentScreen == NotesScreenType.TRASH_NOTEBOOKS
                || currentScreen == NotesScreenType.NOTEBOOKS
            ) {
                menu.findItem(R.id.edit_notebooks).apply {
                    isVisible = true
                    icon.colorFilter = colorFilter
                }
            }

            if (currentScreen == NotesScreenType.TRASH
                || currentScreen == NotesScreenType.TRASH_NOTEBOOKS
            ) {
                menu.findItem(R.id.new_note).isVisible = false
            }

            menu.findItem(R.id.notes_view_settings).icon.colorFilter = colorFilter

            setSyncingIcon()

            // The listener returns true for every item, so the toolbar treats all clicks as
            // handled, including unknown ones.
            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.new_note -> {
                        presenter.createNewNote()
                    }
                    R.id.new_notebook -> {
                        createNewNotebook()
                    }
                    R.id.edit_notebooks -> {
                        presenter.selectNotebooks()
                    }
                    R.id.notes_view_settings -> {
                        (parentFragment as? INotesParentFragment)?.showViewSettings()
                    }
                    else -> {
                        println("Item title " + item.title)
                    }
                }
                true
            }
        }
    }

    private fun setToolbarCancel() {
        (parentFragment as? INotesParentFragment)?.apply {
            val toolbar = toolbar
            val menu = toolbar.menu
            menu.clear()
            // Replaces the whole menu with a single cancel item for as long as selection lasts.
            MenuInflater(context).inflate(R.menu.notes_toolbar_menu_cancel, menu)

            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.cancel_menu_item -> {
                        cancelSelection()
                    }
                    else -> {
                        println("Item title " + item.title)
                    }
                }
                true
            }
        }
    }

    /**
     * This undoes selectItems. Re-enabling swipe unconditionally is consistent because selection
     * can only start on the two notebook screens, where swipe is on.
     */
    private fun cancelSelection() {
        swipeRefresh.isEnabled = true
        selectionMode = false
        adapter.setSelection(selectionMode)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        setUpToolbar(fragmentTitle)
        selectionOptions.visibility = View.GONE
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .unregisterReceiver(workspaceControlsReceiver)
    }

    /**
     * Initialized with the fragment instance, so the same object is registered and unregistered.
     */
    private val workspaceControlsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                adjustBottomControlMargin()
            }
        }
    }

    /**
     * The selection bar is lifted by the workspace control height only when those controls are
     * showing and the parent is not in the top worksheet section; otherwise the margin is 0.
     * Reassigning layoutParams makes the change take effect.
     */
    private fun adjustBottomControlMargin() {
        val showingWorkspaceControls =
                WorkspaceControlService.get(context)?.showingControls() ?: false
        (parentFragment as? INotesParentFragment)?.let { parent ->
            val isInTopWorksheet = parent.isInTopWorksheetSection()
            val params = selectionOptions.layoutParams as? ViewGroup.MarginLayoutParams
            params?.apply {
                bottomMargin = if (showingWorkspaceControls && !isInTopWorksheet) {
                    ContextUtility.obtainStyledIntegerDimension(
                            context, R.attr.workspaceControlHeight)
                } else {
                    0
                }
                selectionOptions.layoutParams = this
            }
        }
    }

    /**
     * The negative button has no listener and simply dismisses. The positive button hands the
     * typed name, possibly empty, to the presenter together with the tint.
     */
    internal fun createNewNotebook() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.new_notebook_popup, null)
        newNotebookEditText = dialogView.findViewById(R.id.new_document_name)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.notes_new_notebook)
            .setMessage(R.string.notes_new_notebook_message)
            .setView(dialogView)
            .setPositiveButton(R.string.notes_new_notebook_save, createNotebook)
            .setNegativeButton(R.string.notes_new_notebook_cancel, null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Initialized at construction, before any dialog exists; it reads newNotebookEditText only
     * when clicked, after createNewNotebook has bound it.
     */
    private val createNotebook =
            DialogInterface.OnClickListener { _, _ ->
                presenter.createNotebook(newNotebookEditText.text.toString(), color)
            }

    /**
     * At click time this takes the first id in the adapter's selection; the sheet only offers
     * rename when exactly one notebook is selected.
     */
    private val renameNotebook =
            DialogInterface.OnClickListener { _, _ ->
        presenter.renameNotebook(
            adapter.selectedNotebookIds[0],
            renameNotebookEditText.text.toString(),
            color
        )
    }

    /**
     * The field is prefilled with the current title and the cursor is placed at the end of it,
     * ready for editing.
     */
    private fun renameNotebook(notebookId: String) {
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.rename_document_popup, null)
        renameNotebookEditText = dialogView.findViewById(R.id.new_document_name)
        val previousTitle = adapter.getTitleForNotebook(notebookId)
        renameNotebookEditText.setText(previousTitle)
        renameNotebookEditText.setSelection(renameNotebookEditText.text.length)

        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.notes_rename_notebook)
            .setMessage(R.string.notes_rename_notebook_message)
            .setView(dialogView)
            .setPositiveButton(R.string.notes_new_notebook_save, renameNotebook)
            .setNegativeButton(R.string.notes_new_notebook_cancel, null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * For example, on NOTEBOOKS one id gives rename and trash, while three ids give only trash. On
     * TRASH_NOTEBOOKS any nonempty selection gives restore and permanent delete. Any other screen
     * logs an error and shows an empty sheet, and an empty selection shows nothing.
     */
    private fun showBottomSheetDialog(selectedIds: List<String>) {
        val options = mutableListOf<LansavioBottomSheetItem>()

        val renameNotebookItem = LansavioBottomSheetItem(
            itemTitle = R.string.notes_rename,
            onClickAction = { renameNotebook(selectedIds[0]) }
        )

        val restoreNotebook = LansavioBottomSheetItem(
            itemTitle = R.string.notes_trash_restore,
            onClickAction = { presenter.restoreNotebookIds(selectedIds) }
        )

        val deleteNotebook = LansavioBottomSheetItem(
            itemTitle = R.string.notes_move_to_trash,
            onClickAction = { presenter.trashNotebooks(selectedIds) }
        )

        val permanentlyDeleteNotebook = LansavioBottomSheetItem(
            itemTitle = R.string.notes_trash_permanently_delete,
            onClickAction = { presenter.permanentlyDeleteNotebookIds(selectedIds) }
        )

        if (selectedIds.isNotEmpty()) {
            when (currentScreen) {
                NotesScreenType.NOTEBOOKS -> {
                    if (selectedIds.size == 1) {
                        options.add(renameNotebookItem)
                    }
                    options.add(deleteNotebook)
                }
                NotesScreenType.TRASH_NOTEBOOKS -> {
                    options.add(restoreNotebook)
                    options.add(permanentlyDeleteNotebook)
                }
                else -> {
                    Log.e(
                        "NotesCategoriesFragment",
                        "Multi Select is not supported for " + currentScreen + " screen."
                    )
                }
            }

            LansavioBottomSheetDialog(requireContext(), options).show()
        }
    }

    /**
     * Search is hidden on the same two screens where pull-to-refresh is disabled.
     */
    private fun showSearchForScreen(): Boolean {
        return currentScreen != NotesScreenType.MAIN_CATEGORIES
            && currentScreen != NotesScreenType.TRASH
    }

    /**
     * Treated as not modal when the parent is missing or lacks the interface.
     */
    private fun isModal(): Boolean {
        return (parentFragment as? INotesParentFragment)?.isModal() ?: false
    }

    companion object {
        @JvmStatic
        fun newInstance(
                fragmentTitle: String,
                searchHint: String,
                previousScreen: NotesScreenType?,
                currentScreen: NotesScreenType,
        ): NotesCategoriesFragment {
            // These keys must match the ones onCreateView reads; the screen types are stored as
            // Serializable and cast back on reading.
            val bundle = Bundle()
            bundle.putString("FragmentTitle", fragmentTitle)
            bundle.putString("SearchHint", searchHint)
            bundle.putSerializable("CurrentScreen", currentScreen)
            previousScreen?.let {
                bundle.putSerializable("PreviousScreen", it)
            }

            val fragment = NotesCategoriesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
