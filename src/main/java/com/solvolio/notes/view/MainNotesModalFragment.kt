package com.solvolio.notes.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.animation.onAnimationEnd
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.versepicker.BibleReferencePickerScreen
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.NotesScreenSettingsModel
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.WorkspaceAnimationFragment
import com.solvolio.workspace.WorkspaceControlService

/**
 * The parent fragment for notes - presents the list of notes or an individual note, depending on
 * the fragment. Contains the toolbar, and loads the different notes fragments. It loads
 * an individual note if a single note ID is supplied, and otherwise the list of notes
 */
class MainNotesModalFragment : WorkspaceAnimationFragment(), INotesParentFragment {
    private lateinit var toolbar: Toolbar

    companion object {
        /**
         * Static method to create the notes parent fragment
         *
         * Pass in a list of [noteIds], to display a specific note, if only a single note is passed in, or
         * to perform actions (delete, edit tags) on the list of notes.
         */
        @JvmStatic
        fun newInstance(noteIds: List<String>): MainNotesModalFragment {
            val args = Bundle().apply {
                // putStringArrayList needs an ArrayList, so any List is copied into one. The
                // "NoteIdList" key must match the one read in onViewCreated.
                val list = arrayListOf<String>()
                list.addAll(noteIds)
                putStringArrayList("NoteIdList", list)
            }

            return MainNotesModalFragment().apply { arguments = args }
        }
    }

    private lateinit var noteIdsList: ArrayList<String>
    private var currentScreen: NotesScreenType = NotesScreenType.MAIN_CATEGORIES
    private var notesScreenSettingsModel: NotesScreenSettingsModel = NotesScreenSettingsModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        CrashUtility.logMessage(
            Log.DEBUG,
            "MainNotesModalFragment",
            "mainnotesmodalfragment_oncreateview"
        )

        val rootView = inflater.inflate(R.layout.notes_main, container, false)

        toolbar = rootView.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            val screenNavigator = ScreenNavigator.get(context)
            // Throws if no ScreenNavigator exists for this context.
            screenNavigator!!.goBack()
        }

        val fragmentContainer = rootView.findViewById<View>(R.id.notes_fragment_container) as FrameLayout
        // Taps on the notes area are forwarded to the workspace as a single tap.
        fragmentContainer.setOnClickListener {
            val service = WorkspaceControlService.get(fragmentContainer.context)
            service?.sendSingleTap()
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to an empty list, which leads to the list screen.
        noteIdsList = requireArguments().getStringArrayList("NoteIdList") ?: arrayListOf()

        // Exactly one id opens that note directly. Zero or several ids show the list.
        if (noteIdsList.size == 1) {
            goToNotesScreen(NotesScreenType.NOTE, noteIdsList[0])
        } else {
            goToNotesScreen(NotesScreenType.LIST_NOTES)
        }
    }

    override fun getToolbar(): Toolbar {
        return toolbar
    }

    override fun goToNotesScreen(screen: NotesScreenType?, id: String?) {
        when (screen) {
            NotesScreenType.NOTE -> replaceFragment(createNoteFragment(id), NotesScreenType.NOTE)
            NotesScreenType.LIST_NOTES -> replaceFragment(
                createListNotesFragment(),
                NotesScreenType.LIST_NOTES
            )
            else -> {
                // no-op
            }
        }
    }

    /**
     * Opens the [SelectNotebookFragment] modal and passes in a [notebookId]
     */
    override fun openNotebookModal(notebookId: String?) {
        val title = getString(R.string.notes_set_notebook_title)
        val searchTerm = getString(R.string.notes_search_notebooks_hint)
        openModal(SelectNotebookFragment.newInstance(notebookId, title, searchTerm))
    }

    /**
     * Opens the [NoteStyleFragment] modal and passes in the [noteId] that is associated
     */
    override fun openNoteStyleModal(noteId: String) {
        val title = getString(R.string.notes_style_toolbar_title)
        openModal(NoteStyleFragment.newInstance(noteId, title))
    }

    /**
     * Opens the [BibleReferencePickerScreen], which includes a callback that receives
     * the scripture reference that was chosen
     */
    override fun openAddAnchorsModal() {
        val navigator = ScreenNavigator.get(context)

        // If there is no ScreenNavigator for this context, the picker is not opened.
        navigator?.let {
            val title = getString(R.string.notes_add_anchor_title)

            val bibleReferenceScreen = BibleReferencePickerScreen(title)
            val navBuilder = navigator.buildNavigation(bibleReferenceScreen)
                .excludeFromHistory()
                .forResult { bibleRefString ->
                    navigator.goBack()

                    // Results that are not an IBibleReference are dropped without adding an
                    // anchor.
                    val ref = bibleRefString as? IBibleReference

                    // only add valid scripture references as anchors for notes
                    if (ref != null) {
                        val fragment =
                            childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment

                        // fragment should be NoteFragment at this point
                        fragment?.addAnchorToNote(ref.saveToString())
                    }
                }
            navBuilder.go()
        }
    }

    /**
     * Opens the [TagsFragment] modal and passes in single [noteId], or [noteIds] to associate to tags
     */
    override fun openEditTagsModal(noteIds: List<String>) {
        // Only a single id opens TagsFragment. An empty list goes to MultipleTagsFragment, the
        // same as several ids.
        val fragment = if (noteIds.size == 1) {
            val title = getString(R.string.notes_tags_title)
            TagsFragment.newInstance(noteIds.first(), title)
        } else {
            val title = getString(R.string.notes_tags_title)
            MultipleTagsFragment.newInstance(noteIds, title)
        }

        openModal(fragment)
    }

    /**
     * Opens the [HighlightStyleFragment] modal and passes in the [noteId] to associate to style
     */
    override fun openHighlightStyleModal(noteId: String) {
        val title = getString(R.string.notes_highlight_toolbar_title)

        openModal(HighlightStyleFragment.newInstance(noteId, title))
    }

    /**
     * Opens the [FilterFragment] modal and passes in the [searchTerm] and/or [notebookId]
     * to associate filters already in use to update before applying
     */
    override fun openFilterModal(searchTerm: String?, notebookId: String?, isTrashed: Boolean) {
        // make sure input parameters are not blank
        val cleanedNotebookId = notebookId?.takeIf { it.isNotBlank() }
        // Blank strings become null, so "  " is passed as no search term at all.
        val cleanedSearchTerm = searchTerm?.takeIf { it.isNotBlank() }

        // create filters fragment with search term, notebook ID (if applicable), and whether or not
        // the list being shown belongs to the trash
        val title = getString(R.string.notes_filter_toolbar_title)
        openModal(FilterFragment.newInstance(title, cleanedSearchTerm, cleanedNotebookId, isTrashed))
    }

    /**
     * Used to notify the [MainNotesModalFragment] parent as to what the new notebook is to
     * live in
     */
    override fun newNotebookSelected(notebookId: String?) {
        // Only applies when the current child is a NoteFragment. The modal is closed either way.
        val fragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        fragment?.setNoteToNewNotebook(notebookId)
        closeModal()
    }

    /**
     * Used to notify the [MainNotesModalFragment] parent as to what the new style[noteIndicator.icon]
     * and its [noteColor] is to be
     */
    override fun newNoteIconStyle(noteIndicator: NoteIndicator, noteColor: NoteColor) {
        // Ignored unless a NoteFragment is showing. The modal is still closed.
        val fragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        fragment?.setNoteIconStyle(noteIndicator, noteColor)
        closeModal()
    }

    /**
     * Used to notify the [MainNotesModalFragment] parent as to what the new highlight [newStyle]
     * and its [highlightStyle] is to be
     */
    override fun newNoteHighlightStyle(newStyle: String, highlightStyle: NoteHighlight) {
        // Ignored unless a NoteFragment is showing. The modal is still closed.
        val fragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        fragment?.setNoteHighlightStyle(newStyle, highlightStyle)
        closeModal()
    }

    /**
     * Used to get the model to the [NoteListFragment] to keep filters and created notebooks current
     */
    override fun getModel(): NotesScreenSettingsModel {
        return notesScreenSettingsModel
    }

    /**
     * Used when the filter list has changed, and it notifies and updates the list in the current
     * instance of the filters model(which is the list that is used to apply for the current instance)
     */
    override fun updateModelList(list: List<FilterItemModel>) {
        // make a copy, not a pointer
        notesScreenSettingsModel.filtersList = list.toMutableList()
    }

    override fun updateSearchText(searchText: String) {
        notesScreenSettingsModel.searchQuery = searchText
    }

    override fun updateCollapsedGroups(groups: List<Long>) {
        notesScreenSettingsModel.collapsedGroups = groups.toMutableList()
    }

    /**
     * Used to notify the [NoteListFragment] that a new filter has been applied, and to start
     * fetching notes
     */
    override fun notifyModelListChanged() {
        // notify NoteListFragment that we have new filters to apply
        val fragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteListFragment
        // Does nothing unless the list fragment is the current child.
        fragment?.newFiltersApplied()
    }

    /**
     * Animates out the modal screen, and notifies the [WorkspaceControlService] that the modal
     * has been dismissed. Restores the state of the [MainNotesModalFragment] to its previous
     * state, without the modal overlay
     */
    override fun closeModal() {
        val modal = childFragmentManager.findFragmentById(R.id.notes_modal)

        val animatorSet = AnimatorSet()
        // The 0→1 ValueAnimator gives play() an anchor so the exit animator can run alongside it.
        // The cast throws if no fragment is in the notes_modal container, so this must only be
        // called while a modal is showing.
        animatorSet.play(ValueAnimator.ofInt(0, 1))
            .with((modal as WorkspaceAnimationFragment).createExitAnimator())
        animatorSet.start()

        // The modal is removed only after the exit animation ends, so the animation stays visible.
        // The toolbar is re-enabled here, not before, so its clicks stay blocked until the modal
        // is gone.
        animatorSet.onAnimationEnd {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.remove(modal)
            fragmentTransaction.commit()

            // set modal visibility to gone
            val modalContainer = view?.findViewById<FrameLayout>(R.id.notes_modal)
            // Throws if the view has been destroyed before the exit animation finishes.
            modalContainer!!.visibility = View.GONE

            // resume state of normal panel view
            val service = WorkspaceControlService.get(view?.context)
            service?.show()
            toolbar.isEnabled = true
        }
    }

    /**
     * Used to replace the current fragment for creating a [NoteFragment] with a new id.
     *
     * Called when a new note is created
     */
    override fun createNewNote(id: String) {
        replaceFragment(createNoteFragment(id), NotesScreenType.NOTE)
    }

    /**
     * Used for simply navigating back in the screen navigator backstack
     */
    override fun closeModalFragment() {
        val screenNavigator = ScreenNavigator.get(context)
        // Throws if no ScreenNavigator exists for this context.
        screenNavigator!!.goBack()
    }

    /**
     * Used to update the ids list to be current - removes a note that has been trashed
     */
    override fun removeTrashedNoteFromList(noteId: String) {
        // Removes the first matching id. An id that is not in the list leaves it unchanged.
        noteIdsList.remove(noteId)
    }

    /**
     * Used to set the toolbar back arrow icon and the back arrow icon click
     *
     * @param isVisible: if true, sets the back arrow icon, and otherwise sets the icon to
     * null(so it is no longer visible)
     * @param onClickAction: the back arrow click action
     */
    override fun showHomeAsUp(isVisible: Boolean, onClickAction: () -> Unit) {
        if (isVisible) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        } else {
            toolbar.navigationIcon = null
        }
        val iconColor = ContextUtility.obtainStyledColorAttribute(context, R.attr.toolbarIconColor)
        // The filter goes on after the icon is set. When the icon was cleared, the safe call skips
        // tinting.
        toolbar.navigationIcon?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                iconColor, BlendModeCompat.MODULATE
            )

        // set toolbar navigation click action
        toolbar.setNavigationOnClickListener { onClickAction() }
    }

    /**
     * Used to create the [SettingsActivity] when tapping on the view settings button in the
     * toolbar.
     */
    override fun showViewSettings() {
        TrackerUtility.sendEvent(
            "Reading Action",
            "Display Settings"
        )

        startActivity(Intent(activity, SettingsActivity::class.java).putExtra("SettingsToDisplay",
            SettingsToDisplay(true,false, false, true)))
    }

    override fun createPopupOptions(request: ResourcePanelNavigationRequest) {
        // no-op
    }

    override fun setSyncingIcon() {
        // no-op
    }

    override fun currentlyVisible(): Boolean = true

    override fun isInTopWorksheetSection(): Boolean = false

    override fun isModal(): Boolean = true

    /**
     * Replaces the current child notes fragment with the fragment that is associated to the
     * [notesScreen] param
     */
    private fun replaceFragment(fragment: Fragment, notesScreen: NotesScreenType) {
        // Records the screen before committing, so later createNoteFragment calls see it.
        currentScreen = notesScreen

        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.notes_fragment_container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Used to present and animate in the modal screen
     *
     * Disable back arrow and more options menu click listeners
     */
    private fun openModal(fragment: WorkspaceAnimationFragment) {
        // Blocks the toolbar while a modal is open. closeModal turns it back on.
        toolbar.isEnabled = false

        val animatorSet = AnimatorSet()
        // The builder is kept so the enter animator can be attached later. Nothing starts until
        // the modal fragment reports it is visible.
        val animatorBuilder = animatorSet.play(ValueAnimator.ofInt(0, 1))

        val service = WorkspaceControlService.get(view?.context)
        service?.hide()

        // animate the modal in once it is visible
        fragment.onVisible {
            animatorBuilder.with(fragment.createEnterAnimator())
            animatorSet.start()
        }

        val modalContainer = view?.findViewById<FrameLayout>(R.id.notes_modal)
        // The container is shown before the transaction, so the fragment is added into a visible
        // container. Throws if this fragment has no view.
        modalContainer!!.visibility = View.VISIBLE
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.notes_modal, fragment)
        fragmentTransaction.commit()
    }

    private fun createListNotesFragment(): Fragment {
        val title = getString(R.string.notes_title)
        return ListNotesFragment.newInstance(noteIdsList, title)
    }

    /**
     * This runs as an argument to replaceFragment, before currentScreen is updated, so it sees the
     * previous screen. A note opened from the list gets LIST_NOTES. A note opened first, from the
     * initial MAIN_CATEGORIES, or replacing another note gets null.
     */
    private fun createNoteFragment(noteId: String?): Fragment {
        if (currentScreen == NotesScreenType.LIST_NOTES) {
            val title = getString(R.string.notes_note_title)
            return NoteFragment.newInstance(noteId, title, currentScreen)
        } else {
            val title = getString(R.string.notes_note_title)
            return NoteFragment.newInstance(noteId, title, null)
        }
    }
}
