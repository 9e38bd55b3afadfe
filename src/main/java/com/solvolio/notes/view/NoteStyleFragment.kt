package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.appcompat.widget.Toolbar
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.model.NoteIconResource
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.IColorClickListener
import com.solvolio.notes.viewinterface.IIconClickListener
import com.solvolio.notes.viewinterface.INoteStyle
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.IconPresenter
import com.solvolio.workspace.WorkspaceAnimationFragment

class NoteStyleFragment : WorkspaceAnimationFragment(), IColorClickListener, IIconClickListener, INoteStyle {
    private lateinit var presenter: IconPresenter
    private lateinit var iconGrid: GridView
    private lateinit var iconColorGrid: GridView
    private lateinit var colorAdapter : IconColorAdapter
    private lateinit var iconAdapter : IconShapeAdapter
    private lateinit var newNoteColor: NoteColor
    private lateinit var newNoteIndicator : NoteIndicator
    private lateinit var initialNoteColor: NoteColor
    private lateinit var initialNoteIndicator : NoteIndicator
    private lateinit var fragmentTitle: String
    private lateinit var noteId: String
    private lateinit var toolbar : Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.note_icon_styles, container, false)
        presenter = IconPresenter(this)
        toolbar = view.findViewById(R.id.toolbar)

        // Close button for the note style screen
        toolbar.setNavigationOnClickListener { goToPreviousScreen() }

        // The key is present only when newInstance got a non-empty id, so the !! cannot fail here.
        // A new note gets "" instead.
        noteId = if (requireArguments().containsKey(NOTE_ID)) requireArguments().getString(NOTE_ID)!! else ""
        // newInstance always stores the title. A fragment built without it fails here.
        fragmentTitle = requireArguments().getString(FRAGMENT_TITLE)!!
        setUpToolbar(fragmentTitle)
        // The back handler consumes the press only when the parent is an INotesParentFragment that
        // is currently visible. Otherwise it returns false so the press goes on to other handlers.
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(
            activity,
            { true },
            {
                (parentFragment as? INotesParentFragment)?.let {
                    if (it.currentlyVisible()) {
                        goToPreviousScreen()
                        return@BackButtonLifecycleObserver true
                    }
                }
                return@BackButtonLifecycleObserver false
            }
        )
        viewLifecycleOwner.lifecycle.addObserver(backButtonLifecycleObserver)
        // setUpStyle assigns adapters to both grids, so both are looked up before the note is
        // loaded.
        iconGrid = view.findViewById(R.id.icon_grid)

        iconColorGrid = view.findViewById(R.id.icon_color_grid)
        presenter.loadNote(noteId)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending presenter work is cancelled only when the fragment itself is destroyed, not when
        // its view is.
        presenter.cancelJobs()
    }

    // This comes from the colors grid. It passes in color resource of the background color and whether or not the icon
    // color should be white in the indicator grid
    override fun onColorClick(noteColorResource: NoteColorResource) {
        // Both adapters exist here because the click can only come from a grid that setUpStyle has
        // filled.
        colorAdapter.setBackgroundSelected(noteColorResource)
        val whiteNoteColor: Boolean = NoteIcon.useLightForegroundColor(noteColorResource.noteColor)
        // The indicator icons are recoloured in place instead of being rebuilt. This keeps the
        // selected indicator, with light icons on colours that need them.
        iconAdapter.changeIconColor(noteColorResource.colorResource,  whiteNoteColor)
        newNoteColor = noteColorResource.noteColor
    }

    // This comes from the indicator grid
    override fun onIconClicked(noteiconResource: NoteIconResource) {
        iconAdapter.setBackgroundSelected(noteiconResource)
        newNoteIndicator = noteiconResource.noteIndicator
    }

    /**
     * With [NoteIconStyle] being passed in, both the color and indicator grid will be set accordingly.
     * Depending on the color, the indicator grid will be populated with either dark or light icons.
     * These will also have their backgrounds highlighted depending on what the initial values are.
     */
    override fun setUpStyle(noteIconStyle: NoteIconStyle) {
        // The order of what is in the array for [NoteIcon.getColorResourcesInShadeOrder] is what the order
        // of the items will be in the grid
        val colorResourcesInShadeOrder = NoteIcon.getColorResourcesInShadeOrder()
        colorAdapter = IconColorAdapter(colorResourcesInShadeOrder, this)
        colorAdapter.setBackgroundSelected(noteIconStyle.color)
        iconColorGrid.adapter = colorAdapter
        val indicatorIconResources = NoteIcon.getIndicatorIconResources(noteIconStyle.color)
        iconAdapter = IconShapeAdapter(indicatorIconResources, this)
        iconAdapter.setNoteIcon(noteIconStyle.indicator)
        iconGrid.adapter = iconAdapter
        // Initial and new values start equal, so pressing Done without any click just closes the
        // screen.
        initialNoteIndicator = noteIconStyle.indicator
        initialNoteColor = noteIconStyle.color
        newNoteIndicator = initialNoteIndicator
        newNoteColor = initialNoteColor
    }

    private fun goToPreviousScreen() {
        // If the parent is not an INotesParentFragment, nothing happens.
        when (parentFragment) {
            is INotesParentFragment -> (parentFragment as INotesParentFragment).closeModal()
        }
    }

    private fun setUpToolbar(title: String) {
        toolbar.title = title
        toolbar.run {
            menu.clear()
            val menuInflater = MenuInflater(this@NoteStyleFragment.context)
            menuInflater.inflate(R.menu.set_note_icon_toolbar, menu)
            // Every menu item counts as handled, but only the Done item acts.
            setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.note_style_done) {
                    goBackWithNewStyle()
                }
                true
            }
        }
    }

    /**
     *  Logic to decide whether or not the style changed and if so will call newNoteIconStyle.
     */
    private fun goBackWithNewStyle() {
        // The parent is told about the style only when the indicator or the color differs from the
        // loaded one. closeModal is not called on the other path.
        if (initialNoteIndicator == newNoteIndicator && initialNoteColor == newNoteColor) {
            goToPreviousScreen()
        } else {
            (parentFragment as INotesParentFragment).newNoteIconStyle(newNoteIndicator, newNoteColor)
        }
    }

    companion object {
        private const val NOTE_ID = "NoteId"
        private const val FRAGMENT_TITLE = "FragmentTitle"
        @JvmStatic
        fun newInstance(noteId: String?, fragmentTitle: String) = NoteStyleFragment().apply {
            arguments = Bundle().apply {
                // A null or empty id leaves the key out, and onCreateView then reads it as "".
                if (!noteId.isNullOrEmpty()) putString(NOTE_ID, noteId)
                putString(FRAGMENT_TITLE, fragmentTitle)
            }
        }
    }
}
