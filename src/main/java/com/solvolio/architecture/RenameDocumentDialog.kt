package com.solvolio.architecture

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.solvolio.commonlogos.R

/**
 * Asks for a new document title. A null context shows nothing.
 */
class RenameDocumentDialog(private val context: Context?) {

    /**
     * Shows the dialog with currentTitle in its text field. OK passes the trimmed new title to
     * onRenamed, unless it is blank or unchanged.
     */
    fun createPopupDialog(title: String, currentTitle: String, onRenamed: (String) -> Unit) {
        val context = context ?: return
        val editText = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            setSingleLine()
            setText(currentTitle)
            selectAll()
        }
        val padding = context.resources.getDimensionPixelSize(R.dimen.rename_document_dialog_padding)
        val container = FrameLayout(context).apply {
            setPadding(padding, padding, padding, 0)
            addView(editText)
        }

        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val newTitle = editText.text.toString().trim()
                if (newTitle.isNotEmpty() && newTitle != currentTitle) {
                    onRenamed(newTitle)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
