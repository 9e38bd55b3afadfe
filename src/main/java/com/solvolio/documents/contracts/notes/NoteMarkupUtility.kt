package com.solvolio.documents.contracts.notes

import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle

object NoteMarkupUtility {
    /**
     * The visual markup style path a note's highlight kind and markup style stand for: the reverse
     * of NotesToolManager.changeNoteHighlightStyle.
     */
    @JvmStatic
    fun getMarkupStylePath(markupKind: NoteMarkupKind, markupStyle: String?): String = when (markupKind) {
        NoteMarkupKind.Highlight -> VisualMarkupInternalStyle.HighlightWithColorStyleDefault.stylePath
        NoteMarkupKind.None -> VisualMarkupInternalStyle.NoHighlightStyle.stylePath
        else -> if (markupStyle.isNullOrEmpty()) VisualMarkupInternalStyle.NoHighlightStyle.stylePath else markupStyle
    }
}
