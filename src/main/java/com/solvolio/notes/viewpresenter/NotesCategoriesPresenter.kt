/*
 * Loads, creates, renames, trashes, restores and deletes notebooks for a notebook-category view,
 * and creates new default notes. Each data method launches a coroutine in this scope that calls
 * NoteDao, maps any returned notebook DTOs with NotebookMapper using the caller's color, then
 * launches a child coroutine on Dispatchers.Main to update the view. A progress bar shown before a
 * load is hidden by that main-thread step on success, or by onError or the current-notebook
 * handler on failure. Every method shares the same notesDao and notebookMapper.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotebookMapper
import com.solvolio.notes.viewinterface.INoteCategoriesView
import com.solvolio.utility.android.CrashUtility
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotesCategoriesPresenter(val view: INoteCategoriesView) : CoroutineScopeBase() {

    var notesDao = NoteDao()
    var notebookMapper = NotebookMapper()

    /**
     * nextNotebookKey is the paging cursor. The view gets the key returned with the page, so it
     * can pass that key back here to fetch the next page.
     */
    fun load(nextNotebookKey: String?, color: Int, search: String) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            // The false flag is the only difference from loadTrashedNotebooks, which passes true
            // to list trashed notebooks instead.
            val notebookList = notesDao.getNotebooks(nextNotebookKey, search, false)
            val logosCategories = notebookMapper.fromNotebookDtoList(notebookList.notebookList, color)
            launch(Dispatchers.Main) {
                view.load(logosCategories.toMutableList(), notebookList.nextNotebookKey)
                view.progressBarVisible(false)
            }
        }
    }

    fun loadTrashCount() {
        launch(defaultErrorHandler) {
            val notebooks = notesDao.getTrashedNotebooksCount()
            val notes = notesDao.getTrashedNotesCount()

            // Both counts are fetched one after the other inside the same coroutine, so the view
            // gets them together in a single call.
            launch(Dispatchers.Main) {
                view.loadTrashCount(notebooks, notes)
            }
        }
    }

    fun loadTrashedNotebooks(nextNotebookKey: String?, color: Int, search: String) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val notebookList = notesDao.getNotebooks(nextNotebookKey, search, true)
            val logosCategories = notebookMapper.fromNotebookDtoList(notebookList.notebookList, color)
            launch(Dispatchers.Main) {
                view.load(logosCategories.toMutableList(), notebookList.nextNotebookKey)
                view.progressBarVisible(false)
            }
        }
    }

    /**
     * A blank notebookId skips the DAO call, so the view receives null. The same null is sent when
     * the lookup fails, through currentNotebookErrorHandler.
     */
    fun getCurrentNotebook(notebookId: String, color: Int) {
        view.progressBarVisible(true)
        launch(currentNotebookErrorHandler) {
            val notebook = if (notebookId.isNotBlank()) {
                notesDao.getNotebook(notebookId)
            } else null
            val logosCategory = notebook?.let {
                notebookMapper.fromNotebookDto(it, color)
            }

            launch(Dispatchers.Main) {
                view.setNoteNotebook(logosCategory)
                view.progressBarVisible(false)
            }
        }
    }

    fun createNotebook(notebookTitle: String, color: Int) {
        launch(defaultErrorHandler) {
            val notebook = notesDao.createNotebook(notebookTitle)
            val notebookItem = notebookMapper.fromNotebookDto(notebook, color)

            launch(Dispatchers.Main) {
                view.loadNewNotebook(notebookItem)
            }
        }
    }

    /**
     * The default empty string is forwarded unchanged, so what an empty ID selects is up to the
     * view.
     */
    fun selectNotebooks(notebookId: String = "") {
        view.selectItems(notebookId)
    }

    fun refreshItems() {
        // Nothing in this presenter hides the progress bar here. It stays visible until a later
        // load, or an error, on this presenter sets it to false.
        view.progressBarVisible(true)
        view.reloadItems()
    }

    fun createNewNote() {
        launch(defaultErrorHandler) {
            val createdNote = notesDao.createNewDefaultNote()

            launch(Dispatchers.Main) {
                view.createNewNote(createdNote.id)
            }
        }
    }

    fun trashNotebooks(notebookIds: List<String>) {
        launch(defaultErrorHandler) {
            notesDao.trashNotebooks(notebookIds, true)

            launch(Dispatchers.Main) {
                view.reloadItems()
            }
        }
    }

    fun restoreNotebookIds(notebookIds: List<String>) {
        launch(defaultErrorHandler) {
            // This uses the same DAO call as trashNotebooks with the flag flipped to false, which
            // takes the notebooks back out of the trash.
            notesDao.trashNotebooks(notebookIds, false)

            launch(Dispatchers.Main) {
                view.reloadItems()
            }
        }
    }

    fun permanentlyDeleteNotebookIds(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            notesDao.deleteNotebooks(noteIds, true)

            launch(Dispatchers.Main) {
                view.reloadItems()
            }
        }
    }

    fun renameNotebook(notebookId: String, newNotebookTitle: String, color: Int) {
        launch(defaultErrorHandler) {
            val notebookDto = notesDao.renameNotebook(notebookId, newNotebookTitle)
            // The single DTO is wrapped in a one-element list and mapped, so index 0 is always
            // present when the view is updated.
            val newNotebooks = notebookMapper.fromNotebookDtoList(listOf(notebookDto), color)

            launch(Dispatchers.Main) {
                view.updateNotebookItem(newNotebooks[0])
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // Hides the progress bar after the base handling, so a failed load does not leave the
        // spinner visible.
        view.progressBarVisible(false)

    }

    // Resets the scope's job and clears the shown notebook when loading the current notebook fails
    private val currentNotebookErrorHandler = CoroutineExceptionHandler { _, err ->
        recreateJob()
        CrashUtility.reportCaughtException(err)
        // Sending null puts the view in the same "no notebook" state as a blank ID would.
        view.setNoteNotebook(null)
        view.progressBarVisible(false)
    }
}
