/*
 * Tag editor for several notes at once, built on TagsFragment. Tags are shown as chips stacked in
 * a column, and every add, create or remove goes to the presenter with the full list of selected
 * note ids. Removing a chip first asks for confirmation, while a chip's apply action adds that tag
 * to all selected notes.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.google.android.flexbox.FlexDirection
import com.solvolio.architecture.facetfilter.view.TagsChipView
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteTagCount

class MultipleTagsFragment : TagsFragment() {
    /**
     * Ids of all selected notes, read from the arguments during initialization; every tag change
     * targets all of them.
     */
    private lateinit var noteIds: List<String>

    override fun initialization() {
        // Stack tags vertically
        flexbox.flexDirection = FlexDirection.COLUMN

        // The first callback handles a chip's removal and the second applies the chip's tag to all
        // notes.
        tagsApplied = TagsChipView(flexbox,
            { tag, chip -> onChipRemoved(tag.noteTag, chip) },
            { tag, chip -> onApplyTagToAllNotes(tag, chip) }, context)

        // Notes to add tags
        noteIds = requireArguments().getStringArrayList(NOTE_IDS_KEY)!!

        // Load content
        presenter.loadNoteTags(noteIds)
    }

    override fun addTag(noteTagCount: NoteTagCount) {
        presenter.addTag(noteIds, noteTagCount)
    }

    override fun createTag(tagText: String) {
        presenter.createTag(noteIds, tagText)
    }

    private fun onChipRemoved(noteTagDto: NoteTagDto, chipView: View) {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.notes_tags_confirm_removing_title)
            setMessage(R.string.notes_tags_confirm_removing_message)
            setCancelable(false)
            // The dialog cannot be dismissed without a choice; only yes removes the chip view and
            // the tag, and no does nothing.
            setPositiveButton(R.string.dialog_yes_button_caption) { _, _ ->
                flexbox.removeView(chipView)
                presenter.removeTag(noteIds, noteTagDto)
            }
            setNegativeButton(R.string.dialog_no_button_caption) { _, _ ->
            }
            show()
        }
    }

    // Element will not be removed, rather the count
    // will be updated.
    private fun onApplyTagToAllNotes(noteTagDto: ChipNoteTag, chipView: View) {
        presenter.addTag(noteIds, noteTagDto.noteTag)
        val count = chipView.findViewById<TextView>(R.id.chip_count)
        // The chip count becomes the number of selected notes, since all of them now carry the
        // tag; for example, three selected notes show 3.
        count.text = noteIds.size.toString()
    }

    companion object {
        private const val NOTE_IDS_KEY = "NoteIds"
        private const val FRAGMENT_TITLE_KEY = "FragmentTitle"

        /**
         * Tags and allows to add new tags
         * @param selectedIds: List of noteIds to display
         * @param fragmentTitle: Fragment title to display
         * @return A new instance of fragment MultipleTagsFragment.
         */
        @JvmStatic
        fun newInstance(selectedIds: List<String>, fragmentTitle: String) =
            MultipleTagsFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(NOTE_IDS_KEY, ArrayList(selectedIds))
                    putString(FRAGMENT_TITLE_KEY, fragmentTitle)
                }
            }
    }
}
