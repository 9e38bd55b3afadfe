/*
 * Routes toolbar menu taps to the matching NoteFragment action. View settings go instead to the
 * note fragment's parent, and only when that parent is an INotesParentFragment.
 */
package com.solvolio.notes.view

import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.solvolio.commonlogos.R
import com.solvolio.notes.viewinterface.INotesParentFragment

internal class NoteToolbarMenuListener(private val notesParentFragment: INotesParentFragment, private val noteFragment: NoteFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.open_in_notes_tool -> noteFragment.openInNotesTool()
            R.id.highlight_style -> noteFragment.openHighlightStyle()
            R.id.note_style -> noteFragment.openNoteStyle()
            R.id.add_anchor -> noteFragment.addAnchor()
            R.id.edit_tags -> noteFragment.editTags()
            R.id.trash_note -> noteFragment.trashNote()
            R.id.note_view_settings -> (noteFragment.parentFragment as? INotesParentFragment)?.showViewSettings()
        }
        // Every item counts as handled, including ids not listed above, which do nothing.
        return true
    }
}
