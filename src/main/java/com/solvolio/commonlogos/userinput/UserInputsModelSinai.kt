/*
 * Tracks the input fields shown for a resource, keyed by input id, and supplies their text from
 * the shared notes-backed `UserInputManagerNotes`. Loading a field fills it with the current
 * value. Clicking a field's view opens the notes editor dialog. A "NoteUpdated" local broadcast
 * rewrites the text of tracked fields that are not modified. The receiver is registered on
 * construction and unregistered only by `close`, and the tracking map is shared by load, unload
 * and the receiver.
 */
package com.solvolio.commonlogos.userinput

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.common.collect.Maps
import com.solvolio.commonlogos.IUserInputsModel
import com.solvolio.commonlogos.ResourceViewTextInputFieldBase
import com.solvolio.commonlogos.ResourceViewTextInputFieldSinai
import com.solvolio.commonlogos.resourcedisplay.IFindInputBoxOffset
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.utility.android.ApplicationUtility

class UserInputsModelSinai(findInputBoxOffset: IFindInputBoxOffset) : IUserInputsModel {
    companion object {
        /**
         * Shared by every instance and created once from the application context, so each model
         * registers its own receiver on the same manager.
         */
        val broadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
    }

    // Refreshes the text of loaded, unmodified input fields when notes change
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action : String? = intent.action
            if ("NoteUpdated" == action && !m_loadedFieldsById.isEmpty()) {
                Log.d(
                    "UserInputsModelSinai",
                    "Notes updated so updating ${m_loadedFieldsById.size} input fields"
                )
                // Fields whose `isModified` is set are skipped, so text the user is editing is not
                // replaced by the stored note value.
                val fieldsToUpdate = ArrayList<ResourceViewTextInputFieldSinai>()
                for (field in m_loadedFieldsById.values) {
                    if (!field.isModified) {
                        fieldsToUpdate.add(field)
                    }
                }
                for (field in fieldsToUpdate) {
                    val newRichText = m_userInputManager.getInputValue(
                        field.resourceId,
                        field.inputId
                    )
                    // The new value becomes the baseline text. The view update is posted to the
                    // view's own queue, and a field with no view only gets the baseline changed.
                    field.unModifiedText = newRichText
                    field.textView?.post {
                        (field.textView as LogosRichTextView).setRichText(newRichText)
                    }
                }
            }
        }
    }
    private val m_loadedFieldsById: MutableMap<String, ResourceViewTextInputFieldSinai>
    private val m_userInputEditor: UserInputsDialogEditorNotes
    private val m_userInputManager: UserInputManagerNotes

    init {
        val filter = IntentFilter("NoteUpdated")
        broadcastManager.registerReceiver(receiver, filter)
        m_userInputManager = UserInputManagerNotes.instance
        m_userInputEditor = UserInputsDialogEditorNotes(findInputBoxOffset)
        m_loadedFieldsById = Maps.newHashMap()
    }

    override fun close() {
        m_loadedFieldsById.clear()
        broadcastManager.unregisterReceiver(receiver)
    }

    override fun loadUserInputField(
        rect: Rect,
        resourceId: String,
        resourceVersion: String,
        inputId: String,
        hintText: String,
        multiline: Boolean
    ): ResourceViewTextInputFieldBase {
        // An already tracked field with the same id supplies its cached text, so loading id "a" a
        // second time reuses the first field's text instead of querying the manager.
        val value = m_loadedFieldsById[inputId]?.unModifiedText
            ?: this.m_userInputManager.getInputValue(resourceId, inputId)
        val resourceViewTextInputFieldSinai = ResourceViewTextInputFieldSinai(this)
        resourceViewTextInputFieldSinai.rect = rect
        resourceViewTextInputFieldSinai.unModifiedText = value
        resourceViewTextInputFieldSinai.inputId = inputId
        resourceViewTextInputFieldSinai.resourceId = resourceId
        resourceViewTextInputFieldSinai.resourceVersion = resourceVersion
        resourceViewTextInputFieldSinai.hintText = hintText
        resourceViewTextInputFieldSinai.multiline = multiline
        // Only the first field per id is tracked, so later duplicates are not refreshed by the
        // receiver. Unloading any field with that id drops the tracked entry.
        if (!m_loadedFieldsById.containsKey(inputId)) {
            m_loadedFieldsById.put(inputId, resourceViewTextInputFieldSinai)
        }
        return resourceViewTextInputFieldSinai
    }

    override fun onClick(resourceEditTextView: View) {
        Log.d("UserInputsModelSinai", "Show input dialog")
        // The clicked view's tag must hold a `ResourceViewTextInputFieldSinai`, otherwise this
        // cast throws.
        val field = resourceEditTextView.tag as ResourceViewTextInputFieldSinai
        m_userInputEditor.showEditorDialog(resourceEditTextView as LogosRichTextView, field)
    }

    override fun unloadUserInputField(field: ResourceViewTextInputFieldBase) {
        m_loadedFieldsById.remove(field.inputId)
        (field as ResourceViewTextInputFieldSinai).close()
    }
}
