package com.solvolio.notes.viewpresenter

import android.content.Context
import android.net.Uri
import androidx.annotation.ColorInt
import com.lansavio.mobilemediaapi.client.MobileMediaApiClient
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.FontManager
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.model.NoteMapper
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.notes.viewinterface.INoteView
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.richtext.RichTextUriMedia
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly

/**
 * Presenter for a single note screen. Each data call to noteDao runs in a coroutine launched with
 * defaultErrorHandler, and its result is posted back with Dispatchers.Main. Every such view update
 * first checks view.isActive(), so a closed screen is never touched. Methods that show the
 * progress bar rely on either their own success path or onError to hide it again.
 */
class NotePresenter(val view: INoteView) : CoroutineScopeBase() {
    /**
     * Shared by every persistence method below; the presenter holds no note state of its own, so
     * each call passes the note id in.
     */
    internal val noteDao = NoteDao()
    internal val noteMapper = NoteMapper()

    /**
     * Loads a note and pushes its contents, anchors, last-edit info, icon style and kind to the
     * view in one setUpNote call.
     */
    fun loadNote(noteId: String) {
        // A null or empty id means a new, unsaved note: the view only gets the default style, and
        // no progress bar is shown.
        if (StringUtility.isNullOrEmpty(noteId)) {
            view.setNewNoteStyle(NoteIconStyle.defaultStyle)

            return
        }

        if (!view.isActive()) {
            return
        }

        // Shown before the coroutine starts; hidden at the end of the success path or by onError.
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val noteDto = noteDao.getNoteById(noteId)
            val note = noteMapper.fromNoteDto(noteDto)

            launch(Dispatchers.Main) {
                // A stored note with no style gets emptyStyle, which differs from the defaultStyle
                // given to a new note.
                val noteIconStyle = note.noteStyle?.let { NoteIconStyle(it) } ?: NoteIconStyle.emptyStyle
                // If the view went inactive during the load, nothing is shown and the progress bar
                // is left as it was.
                if (view.isActive()) {
                    view.setUpNote(note.noteContents, note.noteAnchors, note.lastEditValue, note.lastEditUnit, noteIconStyle, note.noteKind)
                    view.progressBarVisible(false)
                }
            }
        }
    }

    /**
     * Reloads the note rather than reusing one loaded earlier. A note without a placement falls
     * back to the view's default notebook title.
     */
    fun setNotebookTitle(noteId: String) {
        launch(defaultErrorHandler) {
            val note = noteDao.getNoteById(noteId)

            if (note.placement != null) {
                val notebookId = note.placement!!.notebookId
                val notebookDto = noteDao.getNotebook(notebookId)

                launch(Dispatchers.Main) {
                    if (view.isActive()) {
                        view.setNotebookTitle(notebookDto.title, notebookDto.id)
                    }
                }
            }

            else {
                launch(Dispatchers.Main) {
                    if (view.isActive()) {
                        view.setNotebookTitleDefault()
                    }
                }
            }
        }
    }

    /**
     * A non-blank noteId persists the move. A blank noteId, as for an unsaved note, only shows the
     * chosen notebook's title, or the default title when notebookId is null or blank.
     */
    fun switchNotebook(noteId: String, notebookId: String?) {
        launch(defaultErrorHandler) {
            if (!noteId.isBlank()) {
                val switchedNote = noteDao.switchNotebook(noteId, notebookId)
                // Starts another coroutine that refetches the switched note and its notebook, so
                // the title reflects what was stored after the switch.
                setNotebookTitle(switchedNote.id)
            }
            else if (notebookId != null && !notebookId.isBlank()){
                val notebookDto = noteDao.getNotebook(notebookId)

                launch(Dispatchers.Main) {
                    if (view.isActive()) {
                        view.setNotebookTitle(notebookDto.title, notebookDto.id)
                    }
                }
            }
            else {
                launch(Dispatchers.Main) {
                    if (view.isActive()) {
                        view.setNotebookTitleDefault()
                    }
                }
            }
        }

    }

    /**
     * A saved note persists the indicator and color, and the view shows the style returned by the
     * DAO. A blank id builds a temporary style at once on the calling thread, with nothing saved.
     */
    fun setNewIconStyle(noteId: String, noteIndicator: NoteIndicator, noteColor: NoteColor) {
        if (!noteId.isBlank()) {
            launch(defaultErrorHandler) {
                val iconStyleNoteDto = noteDao.updateNoteIconStyle(noteId, noteIndicator, noteColor)
                launch(Dispatchers.Main) {
                    // Expects the updated DTO to carry a style.
                    val newNoteIconStyle = NoteIconStyle(iconStyleNoteDto.style!!)
                    if (view.isActive()) {
                        view.setNewNoteStyle(newNoteIconStyle)
                    }
                }
            }
        } else {
            val noteIconStyle = NoteIconStyle.getTempStyle(noteIndicator, noteColor)
            if (view.isActive()) {
                view.setNewNoteStyle(noteIconStyle)
            }
        }
    }

    /**
     * Same flow as setNewIconStyle, but for the highlight style: persisted for a saved note,
     * temporary for a blank id.
     */
    fun setNewHighlightStyle(noteId: String, newStyle: String, highlightStyle: NoteHighlight) {
        if (!noteId.isBlank()) {
            launch(defaultErrorHandler) {
                val iconStyleNoteDto = noteDao.updateNoteHighlightStyle(noteId, newStyle, highlightStyle)
                launch(Dispatchers.Main) {
                    val newNoteIconStyle = NoteIconStyle(iconStyleNoteDto.style!!)
                    if (view.isActive()) {
                        view.setNewNoteStyle(newNoteIconStyle)
                    }
                }
            }
        } else {
            val noteIconStyle = NoteIconStyle.getTempHighlightStyle(newStyle, highlightStyle)
            if (view.isActive()) {
                view.setNewNoteStyle(noteIconStyle)
            }
        }
    }

   /**
    * No blank-id check here. The view receives the whole anchor list from the returned DTO, not
    * just the new anchor.
    */
   fun addAnchor(noteId: String, reference: String){
        launch(defaultErrorHandler) {
            val updatedDto = noteDao.addReferenceAnchor(noteId, reference)
            launch(Dispatchers.Main) {
                if (view.isActive()) {
                    view.updateAnchors(updatedDto.anchors)
                }
            }
        }
    }

    /**
     * The view is told the id from the returned DTO rather than the noteId that was passed in.
     */
    fun saveRichTextContent(noteId: String, content: String, noteIconStyle: NoteIconStyle) {
        launch(defaultErrorHandler) {
            var updatedDto = noteDao.updateNoteContents(noteId, content, noteIconStyle)
            launch(Dispatchers.Main) {
                if (view.isActive()) {
                    view.noteSaved(updatedDto.id)
                }
            }
        }
    }

    /**
     * With a blank id nothing is trashed, but the view still goes back to the previous screen.
     */
    fun trashNote(noteId: String) {
        launch(defaultErrorHandler) {
            if (!noteId.isBlank()) {
                noteDao.trashNotes(listOf(noteId), true)
            }

            launch(Dispatchers.Main) {
                if (view.isActive()) {
                    view.previousScreen()
                }
            }
        }
    }

    /**
     * Builds the navigation parameters for an anchor. A text range wins over a scripture
     * reference. With neither, only the "Resource" entry is set.
     */
    fun itemClicked(noteAnchor: NoteAnchorDto) {
        val params = ParametersDictionary()
        params.put("", "Resource")
        if(noteAnchor.textRange != null) {
            // The resource id is normalized through the library catalog before use.
            params.put("Id", LogosServices.getLibraryCatalog().normalizeResourceId(noteAnchor.textRange.resourceId))
            // Prefers the lookup offset and falls back to the text range's own offset.
            val offset = noteAnchor.textRange?.lookup?.offset?.toString() ?: noteAnchor.textRange.offset.toString()
            params.put("off", offset)
        }
        else if (noteAnchor.reference != null) {
            // Reference anchors open in the user's preferred Bible resource.
            params.put("Id", LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId)
            params.put("Reference",noteAnchor.reference.raw)
        }

        // The same serialized params string is used both to look up the worksheet settings and as
        // the navigation target.
        val indexUpdateSettings = WorkspaceManager.getWorksheetIndexUpdateSettings(params.toString())
        view.goToScreen(indexUpdateSettings, params.toString())
    }

    /**
     * Opens this note in the notes tool by saving a NOTE-screen command and navigating with the
     * same settings lookup as itemClicked.
     */
    fun openInNotesTool(noteId: String) {
        val navigation = NotesAppCommand(NotesScreenType.NOTE.name, noteId)
        val params = navigation.save()
        val settings = WorkspaceManager.getWorksheetIndexUpdateSettings(params.toString())
        view.goToScreen(settings, params.toString())
    }

    /**
     * The anchor is removed from the view only after the DAO call returns without error.
     */
    fun removeItem(noteId: String, noteAnchor: NoteAnchorDto) {
        launch(defaultErrorHandler) {
            noteDao.removeAnchor(noteId, noteAnchor)
            launch(Dispatchers.Main) {
                if (view.isActive()) {
                    view.removeAnchor(noteAnchor)
                }
            }
        }
    }

    /**
     * Deletes with no view update; the caller decides what happens on screen.
     */
    fun deleteEmptyAnswer(noteId: String) {
        launch(defaultErrorHandler) {
            noteDao.deleteNotes(listOf(noteId), true)
        }
    }

    /**
     * Hides the progress bar because loadNote and uploadImage leave it visible when they fail.
     */
    override fun onError(e: Throwable) {
        //When we get an error, call a generic error.
        view.noteError()
        view.progressBarVisible(false)
    }

    /**
     * This and the formatting handlers below forward straight to the view, with no state kept in
     * the presenter.
     */
    fun editDoneRequested() {
        view.exitEditMode()
    }

    fun styleBoldSelected() {
        view.toggleBold()
    }

    fun styleItalicSelected() {
        view.toggleItalic()
    }

    fun styleUnderlineSelected() {
        view.toggleUnderline()
    }

    fun styleStrikeThroughSelected() {
        view.toggleStrikeThrough()
    }

    fun styleSuperscriptSelected() {
        view.toggleSuperscript()
    }

    fun styleSubscriptSelected() {
        view.toggleSubscript()
    }

    fun styleClearFormattingSelected() {
        view.clearFormatting()
    }

    fun alignLeftSelected() {
        view.alignLeft()
    }

    fun alignCenterSelected() {
        view.alignCenter()
    }

    fun alignRightSelected() {
        view.alignRight()
    }

    fun indentIncreaseSelected() {
        view.increaseIndent()
    }

    fun indentDecreaseSelected() {
        view.decreaseIndent()
    }

    fun bulletsSelected() {
        view.toggleBullets()
    }

    fun orderedListSelected() {
        view.toggleOrderedList()
    }

    fun fontIncreaseSelected() {
        view.increaseTextSize()
    }

    fun fontDecreaseSelected() {
        view.decreaseTextSize()
    }

    fun textColorSelected(@ColorInt color: Int) {
        view.changeTextColor(color)
    }

    fun backgroundColorSelected(@ColorInt color: Int) {
        view.changeBackgroundColor(color)
    }

    /**
     * Maps the stock font enum to a font name before handing it to the view.
     */
    fun typefaceSelected(font: FontManager.StockFontFace) {
        val fontName = FontManager.getFontNameForStockFont(font)
        view.changeTypeface(fontName)
    }

    /**
     * checkInternetConnection returns true when offline, so the camera opens only when connected.
     * Otherwise the user sees the no-internet warning.
     */
    fun openCamera(context: Context) {
        if (!checkInternetConnection(context)) {
            view.openCamera()
        }
    }

    /**
     * Same connectivity gate as openCamera.
     */
    fun openPhotoLibrary(context: Context) {
        if (!checkInternetConnection(context)) {
            view.openPhotoLibrary()
        }
    }

    /**
     * Uploads an image and inserts it into the note as rich text. The progress bar is shown only
     * for an active view, but the upload runs either way.
     */
    fun uploadImage(imageStream: InputStream, contentType: MediaType?) {
        if (view.isActive()) {
            view.progressBarVisible(true)
        }

        launch(defaultErrorHandler) {
            val mediaApi = MobileMediaApiClient()
            // Reads the whole image into memory; use closes the stream once the read finishes.
            val imageBytes = imageStream.use { it.readBytes() }
            val requestBody = imageBytes.toRequestBody(contentType)
            val responseMedia = mediaApi.uploadMedia(requestBody)

            // A null upload response gives no media; the progress bar is still hidden below, but
            // nothing is added to the note.
            val uriMedia = if(responseMedia != null) {
                val uriMedia = RichTextUriMedia()
                // The stored image points at the optimized URL. Width and height become null when
                // the response omits them.
                uriMedia.uri = Uri.parse(responseMedia.optimizedUrl)
                uriMedia.width = responseMedia.width?.toDouble()
                uriMedia.height = responseMedia.height?.toDouble()
                uriMedia
            }
            else {
                null
            }

            // Explicitly closing stream
            imageStream.closeQuietly()

            // Serializes the single media item into rich-text XML that the view inserts into the
            // note.
            val richTextXml = if(uriMedia != null) RichTextSerializer.defaultInstance().writeRichTextToXml(listOf(uriMedia)) else null

            launch(Dispatchers.Main) {
                if(view.isActive()) {
                    if (richTextXml != null) {
                        view.addRichTextToNote(richTextXml)
                    }
                    view.progressBarVisible(false)
                }
            }
        }
    }

    // Returns true and warns the user when there is no connection
    private fun checkInternetConnection(context: Context): Boolean {
        if(!ConnectivityUtility.isConnected(context)) {
            view.noInternetWarning()
            return true
        }
        else {
            return false
        }
    }

    companion object
}
