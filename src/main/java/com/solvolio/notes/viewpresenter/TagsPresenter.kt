/*
 * Loads and edits the tags of one note or several, and sends the results to an ITagsView. Each
 * public method launches a coroutine with defaultErrorHandler, does its NoteDao work there, and
 * switches to Dispatchers.Main to update the view. The load methods fetch the notes' tags and all
 * tags in parallel. They show the applied chips first, then the tags not yet applied, and finally
 * every tag with its count reduced by the notes that already carry it. Adding a NoteTagCount and
 * removing a tag write through NoteDao and then move the item between the chip list and the
 * expandable list.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.lansavio.notesapi.v1.models.NoteTagPlainDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteTagCount
import com.solvolio.notes.viewinterface.ITagsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TagsPresenter(
        val view: ITagsView
) : CoroutineScopeBase() {

    /**
     * Every data access in this presenter goes through this single NoteDao instance.
     */
    private val noteDao: NoteDao = NoteDao()

    fun loadNoteTags(noteId: String) {
        launch(defaultErrorHandler) {
            // Both fetches start concurrently. Awaiting the same Deferred again later returns the
            // stored result without fetching a second time.
            val getNoteTags = async { getNoteTags(noteId) }
            val getAllTags = async { getAllTags() }

            val chipNoteTagList = ArrayList<ChipNoteTag>()
            getNoteTags.await().forEach { noteTag -> chipNoteTagList.add(ChipNoteTag(noteTag, noteTag.plain.text)) }

            launch(Dispatchers.Main) {
                view.setUpAppliedTags(chipNoteTagList)
            }

            val noteTagsList = getNoteTags.await().map { it.plain.text }
            // Tags are matched by their plain text rather than by dto equality. This leaves only
            // the tags the note lacks.
            val toSubtract = getAllTags.await().filter { noteTag -> !noteTagsList.contains(noteTag.noteTagDto.plain.text) }

            // set up all tags in expandable list with tag count
            val allTagsUpdatedCount = ArrayList<NoteTagCount>()
            getAllTags.await().forEach { noteTag ->
                if (noteTagsList.contains(noteTag.noteTagDto.plain.text))
                    // The count drops by one because this note already carries the tag. For
                    // example, a tag counted 5 is listed as 4.
                    allTagsUpdatedCount.add(NoteTagCount(noteTag.noteTagDto, noteTag.tagCount - 1))
                else allTagsUpdatedCount.add(noteTag)
            }

            launch(Dispatchers.Main) {
                view.allTagsList(allTagsUpdatedCount)
                view.setUpTagsList(toSubtract)
            }
        }
    }

    fun loadNoteTags(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            val getNoteTags = async { getNoteTags(noteIds) }
            val getAllTags = async { getAllTags() }

            // create chips for the notes' tags, with the number of notes containing each tag
            val chipNoteTagList = ArrayList<ChipNoteTag>()
            getNoteTags.await().forEach { (tagDto, notesWithTagCount) ->
                chipNoteTagList.add(ChipNoteTag(tagDto, tagDto.plain.text, notesWithTagCount))
            }

            launch(Dispatchers.Main) {
                view.setUpAppliedTags(chipNoteTagList)
            }

            val noteTags = getNoteTags.await().keys
            val noteTagsList = noteTags.map { it.plain.text }
            val toSubtract = getAllTags.await().filter { noteTag -> !noteTagsList.contains(noteTag.noteTagDto.plain.text) }

            // add updated tag count to all tags
            val allTagsUpdatedCount = ArrayList<NoteTagCount>()
            getAllTags.await().forEach { noteTag ->
                if (noteTagsList.contains(noteTag.noteTagDto.plain.text)) {
                    // The count drops by the number of selected notes that carry the tag. For
                    // example, a total of 7 with 3 tagged selected notes gives 4. The 0 fallback
                    // applies only when no chip shares the text.
                    val numberOfNotesWithTag = chipNoteTagList.firstOrNull { it.noteTag.plain.text == noteTag.noteTagDto.plain.text }?.tagCount ?: 0
                    allTagsUpdatedCount.add(NoteTagCount(noteTag.noteTagDto, noteTag.tagCount - numberOfNotesWithTag))
                }
                else allTagsUpdatedCount.add(noteTag)
            }

            launch(Dispatchers.Main) {
                view.allTagsList(allTagsUpdatedCount)
                view.setUpTagsList(toSubtract)
            }
        }
    }

    fun createTag(noteIds: List<String>, tagText: String) {
        // A new tag starts at count 0, so its chip count equals the number of selected notes.
        val noteTagDto = NoteTagDto(NoteTagPlainDto(tagText), null)
        addTag(noteIds, NoteTagCount(noteTagDto, 0))
    }

    fun addTag(noteIds: List<String>, noteTagCount: NoteTagCount) {
        launch(defaultErrorHandler) {
            noteDao.addTag(noteIds, noteTagCount.noteTagDto)
            launch(Dispatchers.Main) {
                // create and add chip
                val chipNoteTag = ChipNoteTag(noteTagCount.noteTagDto, noteTagCount.noteTagDto.plain.text, noteIds.size + noteTagCount.tagCount)
                view.addAppliedTag(chipNoteTag)
                view.removeExpandableItemView(noteTagCount)
            }
        }
    }

    /**
     * This overload only saves the change and does not update the view.
     */
    fun addTag(noteIds: List<String>, noteTagDto: NoteTagDto) {
        launch(defaultErrorHandler) {
            noteDao.addTag(noteIds, noteTagDto)
        }
    }

    fun removeTag(noteIds: List<String>, noteTag: NoteTagDto) {
        launch(defaultErrorHandler) {
            noteDao.removeTag(noteIds, noteTag)
            launch(Dispatchers.Main){
                // After removal, the tag goes back into the expandable list of available tags.
                view.addExpandableItemView(noteTag)
            }
        }
    }

    private fun getNoteTags(noteId: String): List<NoteTagDto> {
        val notes = noteDao.getNoteById(noteId)
        // A note with null tags yields an empty list.
        return notes.tags ?: emptyList()
    }
    
    // distinct tags of the notes, each paired with the number of notes containing it
    private fun getNoteTags(noteIds: List<String>): Map<NoteTagDto, Int> {
        val notes = noteDao.getNotesByIds(noteIds)
        // Duplicates are dropped by plain text, so the first dto seen for each text is kept.
        val tags = notes
                .flatMap { note -> note.tags ?: emptyList() }
                .distinctBy { it.plain.text }
        // Each tag is paired with the number of notes whose tag texts include it. For example, a
        // tag on 2 of 3 notes maps to 2.
        return tags.associate { tag ->
            tag to notes.count { note ->
                note.tags?.map { it.plain.text }?.contains(tag.plain.text) ?: false
            }
        }
    }

    // pair tag dto with tag count
    private fun getAllTags(): List<NoteTagCount> {
        return noteDao.getAllTags().map {
            // Each stored label becomes the tag's plain text, with a null second field, and is
            // paired with its stored count.
            NoteTagCount(NoteTagDto(NoteTagPlainDto(it.label), null), it.count)
        }
    }

    companion object
}
