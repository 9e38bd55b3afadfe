/*
 * Loads pages of notes (all notes, one notebook's notes, or trashed notes) through NoteDao, maps
 * the DTOs to view models with NoteMapper, and hands them to an INoteListView. Each data action
 * launches a coroutine with defaultErrorHandler, does the DAO work there, then launches a nested
 * coroutine on Dispatchers.Main to touch the view. Most of these main-thread blocks first check
 * view.isActive, so a view that is no longer active is left alone. The load methods show the
 * progress bar before launching and hide it only on success or in onError.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteAnchorTextRangeLookupDto
import com.lansavio.notesapi.v1.models.NoteDto
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.lansavio.notesapi.v1.models.NotebookDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteMapper
import com.solvolio.notes.viewinterface.INoteListView
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NoteListPresenter(val view: INoteListView) : CoroutineScopeBase() {

    /**
     * Internal vars, so code in the same module can replace them; every data and mapping call in
     * this presenter goes through these two instances.
     */
    internal var notesDao = NoteDao()
    internal var noteMapper: NoteMapper = NoteMapper()

    /**
     * Updates UI with a new version of the note.
     * If the note entry is null this is an indicator the note has been deleted so removing from the
     * UI in this case.
     *
     * @param noteId note id associated with the requested note dto
     */
    fun updateNote(noteId: String) {
        launch(defaultErrorHandler) {
            val currNoteDto: NoteDto? = notesDao.getNoteByIdIfExists(noteId)
            launch(Dispatchers.Main) {
                // Trashed or deleted notes are removed from the list just as missing ones are, so
                // a note trashed elsewhere disappears when it is refreshed here.
                if (currNoteDto != null && !currNoteDto.isTrashed && !currNoteDto.isDeleted) {
                    val currNote = noteMapper.fromNoteDto(currNoteDto)
                    view.updateNote(currNote)
                } else {
                    view.removeNote(noteId)
                }
            }
        }
    }

    /**
     * The key returned in the response is passed to view.load so the view can ask for the
     * following page with it.
     */
    fun loadNotes(nextNoteKey: String?, search: String, filtersAppliedList: List<FilterItemModel>) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val facetFilterList = getFiltersOnlyList(filtersAppliedList)
            val response = notesDao.findNotes(nextNoteKey, search, facetFilterList)
            val list = noteMapper.fromNoteDtoList(response.notesList)
            launch(Dispatchers.Main) {
                // If the view is inactive nothing is shown and the progress bar is not hidden
                // here.
                if (view.isActive) {
                    view.load(list, response.nextNoteKey)
                    view.progressBarVisible(false)
                }
            }
        }
    }

    fun loadNotebookNotes(notebookId: String, nextNoteKey: String?, search: String, filtersAppliedList : List<FilterItemModel>) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val facetFilterList = getFiltersOnlyList(filtersAppliedList)
            // The notebook is fetched before its notes; if either call throws, no title or notes
            // reach the view.
            val notebookDto: NotebookDto = notesDao.getNotebook(notebookId)
            val notesResponse = notesDao.getNotesForNotebook(notebookId, nextNoteKey, search, facetFilterList)
            val list = noteMapper.fromNoteDtoList(notesResponse.notesList)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.notebookTitle(notebookDto.title)
                    view.load(list, notesResponse.nextNoteKey)
                    view.progressBarVisible(false)
                }
            }
        }
    }

    /**
     * Takes search before nextNoteKey, the reverse of loadNotes' order.
     */
    fun loadTrashedNotes(search: String, nextNoteKey: String?, filtersAppliedList : List<FilterItemModel>)  {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val facetFilterList = getFiltersOnlyList(filtersAppliedList)
            val trashedNotes = notesDao.getTrashedNotes(search, nextNoteKey, facetFilterList)
            val list = noteMapper.fromNoteDtoList(trashedNotes.notesList)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.load(list, trashedNotes.nextNoteKey)
                    view.progressBarVisible(false)
                }
            }
        }
    }

    /**
     * FilterItemModel class is a wrapper class. [NoteFacetFilterDto] is one of the instance variable
     * of the [FilterItemModel]. Here building a list of [NoteFacetFilterDto] from the list of the [FilterItemModel]
     *
     * @param filtersAppliedList list of the FilterItemModel which is containing the NoteFacetFilterDto
     * @return list of the NoteFacetFilterDto which is getting from the list of FilterItemModel
     */
    private fun getFiltersOnlyList(filtersAppliedList: List<FilterItemModel>) : List<NoteFacetFilterDto> {
        // Keeps the order of the applied filters; an empty input yields an empty list.
        val filtersOnly = mutableListOf<NoteFacetFilterDto>()
        for (filterItem in filtersAppliedList) {
            filtersOnly.add(filterItem.noteFacetFilter)
        }

        return filtersOnly
    }

    fun trashNotebook(notebookId: String) {
        launch(defaultErrorHandler) {
            // The single notebook is wrapped in a list for the bulk call, and the screen is left
            // once it is trashed.
            notesDao.trashNotebooks(listOf(notebookId), true)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.previousScreen()
                }
            }
        }
    }

    fun createNewNote(notebookId: String?) {
        launch(defaultErrorHandler) {
            // notebookId may be null and is passed to the DAO as is; the view gets the created
            // note's id.
            val newNoteDto = notesDao.createNoteInNotebook(notebookId)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.createNewNote(newNoteDto.id)
                }
            }
        }
    }

    fun selectNotes(noteId: String = String()) {
        view.selectItems(noteId)
    }

    fun itemClicked(noteAnchor: NoteAnchorDto) {
        // Keys put into m decide which screen opens; it always carries the "Resource" entry, even
        // when the anchor has neither a text range nor a reference.
        var m = ParametersDictionary()
        m.put("", "Resource")

        if (noteAnchor.textRange != null) {

            m.put("Id", LogosServices.getLibraryCatalog().normalizeResourceId(noteAnchor.textRange!!.resourceId))

            val lookup: NoteAnchorTextRangeLookupDto? = noteAnchor.textRange!!.lookup
            // The lookup's offset wins over the range's own offset, and both are cut to an Int.
            // For example, with no lookup and a range offset of 40, "off" becomes "40".
            var offset: String? = lookup?.offset?.toInt()?.toString()
            if (offset == null) {
                offset = noteAnchor.textRange!!.offset.toInt().toString()
            }
            m.put("off", offset)
        }
        else if (noteAnchor.reference != null) {
            // Reference anchors open in the user's preferred Bible resource rather than a resource
            // taken from the anchor.
            val bibleVersion = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId
            m.put("Id", bibleVersion)
            m.put("Reference", noteAnchor.reference!!.raw)
        }

        // The same string form of m is used both to pick the worksheet settings and as the
        // embedded value handed to the view.
        var settings: Int = WorkspaceManager.getWorksheetIndexUpdateSettings(m.toString())
        var embedded = m.toString()
        view.goToScreen(settings, embedded)
    }


    fun refreshItems() {
        // The bar is shown here and hidden by whichever load the view's reload triggers.
        view.progressBarVisible(true)
        view.reloadItems()
    }

    fun restoreNoteIds(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            // Restoring is trashNotes with false; the list is reloaded because restored notes no
            // longer belong in it.
            notesDao.trashNotes(noteIds,false)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.reloadItems()
                }
            }
        }
    }
    fun permanentlyDeleteNoteIds(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            // After deletion each id is removed locally instead of reloading the whole list.
            notesDao.deleteNotes(noteIds, true)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    noteIds.forEach { view.removeNote(it) }
                }
            }
        }
    }
    fun trashNotes(noteIds: List<String>) {
        launch(defaultErrorHandler){
            notesDao.trashNotes(noteIds, true)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.reloadItems()
                }
            }
        }
    }

    fun renameNotebook(notebookId: String, updatedNotebookTitle: String) {
        launch(defaultErrorHandler) {
            // The view gets the title from the DTO the DAO returns, not the title passed in.
            val updatedNotebookDto = notesDao.renameNotebook(notebookId, updatedNotebookTitle)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.updateNotebookTitle(updatedNotebookDto.title)
                }
            }
        }
    }

    /**
     * Reports a notebook error whatever the failed operation was, and hides the progress bar so a
     * failed load does not leave it showing.
     */
    override fun onError(exception: Throwable) {
        view.notebookError()
        view.progressBarVisible(false)
    }

}
