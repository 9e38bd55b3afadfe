/*
 * Opens the notes editor for an input box. A coroutine finds the box's offset and gets or creates
 * the note behind it through the shared UserInputManagerNotes. A child coroutine then navigates,
 * on the main dispatcher, to a notes screen listing only that note.
 */
package com.solvolio.commonlogos.userinput

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.ResourceViewTextInputFieldSinai
import com.solvolio.commonlogos.resourcedisplay.IFindInputBoxOffset
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notestool.NotesScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserInputsDialogEditorNotes(val findInputBoxOffset: IFindInputBoxOffset): CoroutineScopeBase() {
    internal val userInputManager = UserInputManagerNotes.instance

    fun showEditorDialog(resourceViewEditText: LogosRichTextView, inputField: ResourceViewTextInputFieldSinai) {
        launch(defaultErrorHandler) {
            Log.d(TAG, "updating UserInputs data source for id = ${inputField.inputId}")

            // The offset matters only when a new note is created; for an existing note it only
            // appears in the log.
            val offset = findInputBoxOffset.findInputBoxOffset(inputField.inputId)

            val noteId = userInputManager.getOrCreateUserInputNoteId(inputField.resourceId, inputField.resourceVersion, inputField.inputId, offset)

            launch(Dispatchers.Main) {
                val screenNavigator = ScreenNavigator.get(resourceViewEditText.context)
                // If ScreenNavigator.get returns null for the view's context, the safe calls skip
                // navigation and no screen opens.
                screenNavigator?.buildNavigation(NotesScreen(listOf(noteId)))?.excludeFromHistory()?.go()
            }
        }
    }

    companion object {
        private const val TAG = "UserInputsDialogEditorNotes"
    }
}
