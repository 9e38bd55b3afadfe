/*
 * Shows notes, given by id, in a RecyclerView and opens one on tap. newInstance stores the ids and
 * title in the arguments, and onCreateView reads them, sets the parent's toolbar and asks the
 * presenter for the notes once. The presenter's answer arrives in loadNotes, which fills the
 * adapter, and taps go through onNoteClick to the parent fragment.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.Note
import com.solvolio.notes.viewinterface.IListNotesView
import com.solvolio.notes.viewinterface.INoteItemClickListener
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.ListNotesPresenter

class ListNotesFragment : Fragment(), IListNotesView, INoteItemClickListener {
    private val presenter = ListNotesPresenter(this)
    private lateinit var noteIdsList: List<String>
    private lateinit var adapter: ListNotesAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var fragmentTitle: String
    /**
     * True only while a view exists, from onCreateView until onDestroyView.
     */
    private var active = false
    /**
     * Set on the first fetch and never cleared, so a recreated view reuses the items already in
     * the adapter.
     */
    private var notesRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate rather than onCreateView, so the adapter and its loaded items survive
        // the view being destroyed and recreated.
        adapter = ListNotesAdapter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.notes_list_of_notes, container, false)

        recyclerView = view.findViewById(R.id.list_of_notes)
        // The !! throws unless both arguments were set, as newInstance does.
        noteIdsList = requireArguments().getStringArrayList(LIST_NOTE_IDS_KEY)!!.toList()
        fragmentTitle = requireArguments().getString(FRAGMENT_TITLE_KEY)!!

        recyclerView.layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(
                recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.adapter = adapter

        active = true
        setUpToolbar(fragmentTitle)
        setUpContent()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        active = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Jobs are cancelled only when the fragment is destroyed, not when its view is.
        presenter.cancelJobs()
        adapter.cancelJobs()
    }

    override fun loadNotes(notes: List<Note>) {
        // Items are appended through addItems, so each delivered batch adds to what the adapter
        // already holds.
        adapter.addItems(notes)
    }

    /**
     * The hard cast requires the parent fragment to implement INotesParentFragment; otherwise it
     * throws ClassCastException.
     */
    override fun onNoteClick(noteId: String) {
        (parentFragment as INotesParentFragment).goToNotesScreen(NotesScreenType.NOTE, noteId)
    }

    private fun setUpContent() {
        // The adapter outlives the view, so the notes are fetched into it only once.
        if (notesRequested) return
        notesRequested = true
        presenter.getNotes(noteIdsList)
    }

    internal fun closeModal() {
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()
    }

    private fun setUpToolbar(title: String) {
        // If the parent is not an INotesParentFragment, only fragmentTitle changes and the toolbar
        // is left as it is.
        fragmentTitle = title
        (parentFragment as? INotesParentFragment)?.let { parentFragment ->
            val notesToolbar = parentFragment.toolbar
            notesToolbar.title = title
            // The up arrow goes back through closeModal, and the cleared menu leaves this list
            // with no toolbar actions.
            parentFragment.showHomeAsUp(true) { closeModal() }
            notesToolbar.menu.clear()
        }
    }

    companion object {
        private const val LIST_NOTE_IDS_KEY = "ListNoteIds"
        private const val FRAGMENT_TITLE_KEY = "FragmentTitle"
        /**
         * @param noteIds: List of noteIds to display
         * @return A new instance of fragment ListNotesFragment.
         */
        @JvmStatic
        fun newInstance(noteIds: List<String>, fragmentTitle: String) =
                ListNotesFragment().apply {
                    arguments = Bundle().apply {
                        putStringArrayList(LIST_NOTE_IDS_KEY, ArrayList(noteIds))
                        putString(FRAGMENT_TITLE_KEY, fragmentTitle)
                    }
                }
    }
}
