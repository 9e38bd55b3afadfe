/*
 * Shows a paged, searchable list of notebooks that starts with a fixed "no notebook" row, lets the
 * user check one row, and hands the checked notebook's id to the parent fragment when Done is
 * tapped. onCreateView reads the arguments, wires the views, seeds the adapter with the fixed row
 * and asks the presenter for the first page. The presenter answers through load, reloadItems,
 * setNoteNotebook and loadNewNotebook. Scroll paging, swipe refresh and those callbacks share the
 * loading flag, nextNotebookKey, currentNotebookSet and previousPosition. The check mark moves by
 * clearing it at previousPosition and setting it at the new position.
 */
package com.solvolio.notes.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.viewinterface.IItemClickListener
import com.solvolio.notes.viewinterface.INoteCategoriesView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NotesCategoriesPresenter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.workspace.WorkspaceAnimationFragment

class SelectNotebookFragment : WorkspaceAnimationFragment(), IItemClickListener, INoteCategoriesView {

    /**
     * True while a page requested by scrolling or swipe refresh is pending, so the scroll listener
     * does not ask again. load() clears it.
     */
    private var loading = false
    private lateinit var toolbar: Toolbar
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchBox: ClearableAutoCompleteTextView;
    private lateinit var searchComponent: SearchComponent;

    private var color = 0
    private lateinit var loadingProgress: ProgressBar

    private lateinit var notebookId: String

    private lateinit var newNotebookEditText: EditText

    /**
     * Adapter position that holds the check mark. It is -1 when setNoteNotebook could not find the
     * current notebook among the rows loaded so far.
     */
    private var previousPosition = 0
    private lateinit var selectedNotebook: NoteCategory
    /**
     * Whether the current notebook has been requested since the last swipe refresh. It starts
     * false, so the first page always triggers the request.
     */
    private var currentNotebookSet = false

    private val presenter: NotesCategoriesPresenter

    private lateinit var newNotebook: ImageView

    private lateinit var fragmentTitle: String
    private lateinit var searchHint: String

    private lateinit var adapter: CategoryAdapter

    /**
     * Key of the next page to fetch. A null value means there are no further pages, which disables
     * scroll paging.
     */
    private var nextNotebookKey: String? = null

    private lateinit var noNotebook: NoteCategory

    init {
        presenter = NotesCategoriesPresenter(this)
    }

    companion object {

        @JvmStatic
        fun newInstance(notebookId: String?, fragmentTitle: String, searchHint: String): SelectNotebookFragment {
            val args = Bundle()
            // Only a non-empty id is stored, so onCreateView falls back to an empty notebookId and
            // load() then stops requesting the current notebook after the first page.
            if (notebookId.isNullOrEmpty().not()) {
                args.putString("NotebookId", notebookId)
            }
            args.putString("FragmentTitle", fragmentTitle)
            args.putString("SearchHint", searchHint)
            val fragment = SelectNotebookFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.notebook_list, container, false)
        // The same tint is used for the new-notebook icon and the fixed row, and it is passed to
        // every presenter load and create call.
        color = ContextCompat.getColor(requireContext(), R.color.editor_item_icon_tint_color)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { goToPreviousScreen() }
        swipeRefresh = view.findViewById(R.id.swipe_to_refresh_layout)
        recyclerView = view.findViewById(R.id.notes_categories)
        searchBox = view.findViewById(R.id.notebooks_search)
        searchComponent = SearchComponent()
        loadingProgress = view.findViewById(R.id.loading_progress)
        newNotebook = view.findViewById(R.id.new_notebook)
        newNotebook.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        // Each search change makes the presenter refresh the list, and later page loads reuse the
        // box's current text.
        searchComponent.attach(requireActivity(), searchBox) { presenter.refreshItems() }
        newNotebook.setOnClickListener { createNewNotebook() }
        notebookId = if (requireArguments().containsKey("NotebookId")) {
            requireArguments().getString("NotebookId")!!
        } else {
            ""
        }
        // Throws if the fragment was built without newInstance, because both strings are required.
        fragmentTitle = requireArguments().getString("FragmentTitle")!!
        searchHint = requireArguments().getString("SearchHint")!!
        // Setting loading here lets load() stop the refresh spinner. Resetting currentNotebookSet
        // makes the current notebook be requested again after the first new page.
        swipeRefresh.setOnRefreshListener {
            loading = true
            currentNotebookSet = false
            presenter.refreshItems()
        }
        val layoutManager = LinearLayoutManager(getContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls fetch more, and only while another page exists.
                if (dy > 0 && nextNotebookKey != null) {
                    if (!loading && recyclerView.isNearingEnd()) {
                        loading = true
                        presenter.load(nextNotebookKey, color, searchBox.text?.toString() ?: "")
                    }
                }
            }
        })
        val dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            (recyclerView.layoutManager as LinearLayoutManager).orientation
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        setUpToolbar(fragmentTitle)
        setNotesSearchHint(searchHint)
        // The fixed row has a null id, so Done with this row checked reports a null notebook to
        // the parent.
        noNotebook = NoteCategory(
            null,
            getString(R.string.notes_no_notebook),
            null,
            R.drawable.ic_menu_no_notebook,
            color,
            false,
            null
        )
        adapter = CategoryAdapter(this)
        // Added before any fetched page, so it always sits at position 0.
        adapter.addItems(listOf(noNotebook))
        adapter.changeIconToCheck(
            ContextCompat.getColor(requireContext(), R.color.editor_item_icon_tint_color),
            ContextCompat.getColor(requireContext(), R.color.notes_checkmark_color),
            R.drawable.ic_menu_checkmark
        )
        recyclerView.adapter = adapter
        setUpContent()
        viewLifecycleOwner.lifecycle.addObserver(BackButtonLifecycleObserver(activity) { goToPreviousScreen() });
        return view
    }

    /**
     * Pairs with the attach call in onCreateView, so each new view gets a fresh attachment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchComponent.detach()
    }

    /**
     * Jobs are cancelled with the fragment rather than with its view, matching the presenter that
     * is created once in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    override fun onItemClick(adapterPosition: Int, category: NoteCategory) {
        adapter.updateCheckMark(previousPosition, false)
        adapter.updateCheckMark(adapterPosition, true)
        selectedNotebook = category
        previousPosition = adapterPosition
    }

    override fun onItemLongClick(category: NoteCategory) {
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible)
            loadingProgress.visibility = View.VISIBLE
        else
            loadingProgress.visibility = View.GONE
    }

    /**
     * Resets paging to the first page and requests it again with the current search text.
     */
    override fun reloadItems() {
        adapter.clearItems()
        adapter.addItems(listOf(noNotebook))
        nextNotebookKey = null
        // The rows are rebuilt, so only the "no notebook" row at 0 can still carry a check mark.
        previousPosition = 0
        setUpContent()
    }

    override fun load(notebooks: List<NoteCategory>, nextNotebookKey: String?) {
        // The spinner is cleared only when a refresh or scroll request set the loading flag.
        if (loading)
            swipeRefresh.isRefreshing = false
        loading = false
        this.nextNotebookKey = nextNotebookKey
        adapter.addItems(notebooks)
        // The current notebook is requested after the first page following a load or refresh. When
        // a notebook id was passed, it is requested after every page until a row is checked, so the
        // check mark can be placed once that notebook has arrived in a later page.
        if (!currentNotebookSet || (notebookId.isNotBlank() && previousPosition == -1)) {
            presenter.getCurrentNotebook(notebookId, color)
            currentNotebookSet = true
        }
    }

    /**
     * A null notebook selects the fixed row. For example, if the current notebook arrives on page
     * two, the lookup after page one returns -1 and previousPosition becomes -1. load() then asks
     * again after page two, and the row is found and checked.
     */
    override fun setNoteNotebook(notebook: NoteCategory?) {
        var position: Int
        val itemToSelect = notebook ?: noNotebook
        position = adapter.getPosition(itemToSelect)
        if (position != -1)
            adapter.updateCheckMark(position, true)
        // The notebook is stored even when its row is not loaded yet, so Done still reports its
        // id.
        this.selectedNotebook = itemToSelect
        previousPosition = position
    }

    override fun createNewNote(noteId: String) {
    }

    override fun loadNewNotebook(notebook: NoteCategory) {
        adapter.addNotebooks(listOf(notebook))
    }

    override fun updateSelectionCount(count: Int) {
    }

    override fun selectItems(notebookId: String) {
    }

    override fun updateNotebookItem(noteCategory: NoteCategory) {
    }

    override fun loadTrashCount(numberOfNotebooks: Int, numberOfNotes: Int) {
    }

    private fun setNotesSearchHint(hint: String) {
        searchBox.hint = hint
    }

    private fun setUpContent() {
        presenter.load(nextNotebookKey, color, searchBox.text?.toString() ?: "")
    }

    /**
     * Does nothing when the parent does not implement INotesParentFragment.
     */
    private fun goToPreviousScreen() {
        if (parentFragment is INotesParentFragment)
            (parentFragment as INotesParentFragment).closeModal()
    }

    private fun setUpToolbar(title: String) {
        toolbar.title = title
        val menu = toolbar.menu
        // Clearing first leaves only the items from set_notebook_toolbar in the menu.
        menu.clear()
        MenuInflater(context).inflate(R.menu.set_notebook_toolbar, menu)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.notebook_done -> setNewNotebook()
                else -> println("Item title ${item.title}")
            }
            // Every menu click is reported as handled, including unknown items, which are only
            // printed.
            true
        }
    }

    private fun setNewNotebook() {
        // Returns without reporting when neither a row click nor setNoteNotebook has chosen a
        // notebook yet.
        if (!::selectedNotebook.isInitialized) return
        (parentFragment as INotesParentFragment).newNotebookSelected(selectedNotebook.id)
    }

    private fun createNewNotebook() {
        val inflater = LayoutInflater.from(context)
        // The dialog provides the parent view, so the popup is inflated without a root.
        val popup = inflater.inflate(R.layout.new_notebook_popup, null)
        newNotebookEditText = popup.findViewById<EditText>(R.id.new_document_name)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.notes_new_notebook)
            .setMessage(R.string.notes_new_notebook_message)
            .setView(popup)
            .setPositiveButton(R.string.notes_new_notebook_save, createNotebook)
            .setNegativeButton(R.string.notes_new_notebook_cancel, null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Reads the edit text that createNewNotebook assigned just before showing the dialog. The name
     * is passed on unchanged, even if it is empty.
     */
    private val createNotebook = DialogInterface.OnClickListener { _, _ ->
        presenter.createNotebook(newNotebookEditText.text.toString(), color)
    }

}
