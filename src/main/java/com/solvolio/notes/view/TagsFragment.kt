/*
 * Shows and edits the tags of one note, with applied tags as removable chips in a flexbox and the
 * available tags in an expandable list that the search field filters. newInstance stores the note
 * id and title as arguments. onCreateView wires the views and then calls initialization, which
 * asks the presenter to load the note's tags. The presenter reports back through the ITagsView
 * overrides, which fill the chips and the list. The reloading flag blocks list clicks from the
 * start of loading until setUpTagsList delivers the list.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ExpandableListView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteTagCount
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewinterface.ITagsView
import com.solvolio.notes.viewpresenter.TagsPresenter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * Open so subclasses can override initialization, addTag and createTag; the protected fields
 * flexbox, presenter and tagsApplied are there for them to use.
 */
open class TagsFragment : WorkspaceAnimationFragment(), ITagsView {

    protected lateinit var flexbox: FlexboxLayout
    private lateinit var toolbar: Toolbar
    private lateinit var tagsSearch: ClearableAutoCompleteTextView
    private lateinit var tagsExpandableListView: ExpandableListView
    private lateinit var loadingProgress: ProgressBar
    protected lateinit var presenter: TagsPresenter
    private lateinit var tagsListAdapter: TagsListAdapter

    protected lateinit var tagsApplied: ChipView<ChipNoteTag>
    private lateinit var searchComponent: SearchComponent
    private lateinit var noteId: String
    private lateinit var fragmentTitle: String
    /**
     * Set true in onCreateView just before loading and cleared in setUpTagsList; while true, child
     * clicks are swallowed without effect.
     */
    private var reloading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, while onCreateView attaches it to a new list view
        // each time the view is built.
        tagsListAdapter = TagsListAdapter(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.note_edit_tags, container, false)
        // A new presenter is built with each view, taking this fragment as its ITagsView callback
        // target.
        presenter = TagsPresenter(this)
        toolbar = root.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { goToPreviousScreen() }
        flexbox = root.findViewById(R.id.tags_applied)
        tagsSearch = root.findViewById(R.id.tags_search)
        tagsExpandableListView = root.findViewById(R.id.tags_expandable_list)
        loadingProgress = root.findViewById(R.id.tags_loading_progress)
        tagsExpandableListView.setAdapter(tagsListAdapter)
        // Returns true for every child click, so the click counts as handled even when it is
        // ignored during reloading.
        tagsExpandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            if (!reloading) {
                // The "more" prompt row asks the adapter to extend that group rather than adding a
                // tag.
                if (tagsListAdapter.isMorePromptRow(groupPosition, childPosition))
                    tagsListAdapter.moreRequested(groupPosition)
                else {
                    val noteTagCount = tagsListAdapter.getChild(groupPosition, childPosition)
                    addTag(noteTagCount)
                }
            }
            true
        }
        searchComponent = SearchComponent()
        // Only ACTION_DOWN of Enter acts, so one key press creates one tag instead of one on down
        // and one on up.
        tagsSearch.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                createTagFromSearch()
                true
            }
            else false
        }
        // The keyboard's Go action creates a tag in the same way as the Enter key.
        tagsSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                createTagFromSearch()
                true
            }
            else false
        }
        // Throws if the argument is absent; newInstance always supplies it.
        fragmentTitle = requireArguments().getString("FragmentTitle")!!
        setUpToolbar(fragmentTitle)
        // Registered on the view lifecycle, so it is tied to this view instance rather than to the
        // fragment as a whole.
        BackButtonLifecycleObserver(activity) { goToPreviousScreen() }.apply {
            viewLifecycleOwner.lifecycle.addObserver(this)
        }
        loadingProgress.visibility = View.VISIBLE
        reloading = true
        initialization()
        return root
    }
    
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The search component is given updateAutoComplete, which refilters the list by the
        // current text.
        searchComponent.attach(requireActivity(), tagsSearch) { updateAutoComplete() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs are cancelled with the fragment itself, not when only the view is
        // destroyed.
        presenter.cancelJobs()
    }

    override fun setUpAppliedTags(noteTagsList: List<ChipNoteTag>) {
        tagsApplied.addAllChips(noteTagsList)
    }

    override fun setUpTagsList(noteTagsList: List<NoteTagCount>) {
        loadingProgress.visibility = View.GONE
        tagsListAdapter.setItems(noteTagsList)
        (0 until tagsListAdapter.groupCount).forEach { expandGroup ->
            tagsExpandableListView.expandGroup(expandGroup)
        }
        reloading = false
    }

    override fun allTagsList(noteTagsList: List<NoteTagCount>) {
        tagsListAdapter.setAllItems(noteTagsList)
    }

    override fun addAppliedTag(chipNoteTag: ChipNoteTag) {
        tagsApplied.addChips(listOf(chipNoteTag))
    }

    override fun removeExpandableItemView(noteTag: NoteTagCount) {
        tagsListAdapter.removeTag(noteTag)
    }

    override fun addExpandableItemView(noteTag: NoteTagDto) {
        // The open group gets the new tag only when the query is blank or the tag text starts with
        // it; with query "wo", "work" qualifies but "home" and "Work" do not, since startsWith is
        // case-sensitive.
        val query = tagsSearch.getText()?.toString() ?: ""
        val shouldAddToOpenGroup =
            (query.isBlank()) || (noteTag.getPlain().text.startsWith(query))
        tagsListAdapter.addItem(noteTag, shouldAddToOpenGroup)
        resetExpandableList()
    }

    open fun initialization() {
        // tagsApplied exists only after this runs, so chip callbacks such as setUpAppliedTags rely
        // on initialization having been called first.
        tagsApplied = ChipView(flexbox, { chip: ChipNoteTag -> onChipRemoved(chip.noteTag) }, context)
        noteId = requireArguments().getString("NoteId")!!
        presenter.loadNoteTags(noteId)
    }

    open fun addTag(noteTagCount: NoteTagCount) {
        presenter.addTag(listOf(noteId), noteTagCount)
    }

    private fun createTagFromSearch() {
        val newTagOriginal = tagsSearch.getText()?.toString() ?: ""
        // Blank or already applied text creates nothing, but the field is cleared in every case.
        val newTagDoesExist = tagsApplied.isTagApplied(newTagOriginal)
        if (!newTagOriginal.isBlank() && !newTagDoesExist) createTag(newTagOriginal)
        tagsSearch.getText().clear()
    }

    open fun createTag(tagText: String) {
        presenter.createTag(listOf(noteId), tagText)
    }

    /**
     * Does nothing when the parent fragment does not implement INotesParentFragment.
     */
    private fun goToPreviousScreen() {
        (parentFragment as? INotesParentFragment)?.closeModal()
    }

    private fun setUpToolbar(optionsText: String) {
        toolbar.title = optionsText
        toolbar.menu.clear()
    }

    private fun updateAutoComplete() {
        val query = tagsSearch.getText()?.toString()
        tagsListAdapter.searchTextFilter(query ?: "")
        resetExpandableList()
    }

    private fun onChipRemoved(noteTag: NoteTagDto) {
        presenter.removeTag(listOf(noteId), noteTag)
    }

    private fun resetExpandableList() {
        if (!tagsListAdapter.isEmpty) {
            // Selecting group 0 moves the list back to the top after the items changed; the
            // adapter's expanded groups are then reopened.
            tagsExpandableListView.setSelectedGroup(0)
        }
        tagsListAdapter.getExpandedGroupPositions().forEach { groupIndex ->
            tagsExpandableListView.expandGroup(groupIndex)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            noteId: String,
            fragmentTitle: String
        ): TagsFragment {
            return TagsFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones read back with requireArguments in
                    // onCreateView and initialization.
                    putString("NoteId", noteId)
                    putString("FragmentTitle", fragmentTitle)
                }
            }
        }
    }
}
