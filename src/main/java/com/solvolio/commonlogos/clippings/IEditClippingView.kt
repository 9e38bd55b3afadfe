/*
 * Setters for each field the clipping editor shows, plus its target document, that document's
 * button label, and a way to open a dialog under a tag.
 */
package com.solvolio.commonlogos.clippings

import androidx.fragment.app.DialogFragment

interface IEditClippingView {
    fun setTargetDocumentId(documentId: String)

    fun setResourceTitle(referenceBestTitle: String)

    fun setClippingTitle(richTextTitle: String)

    fun setDate(createdAtDate: String)

    fun setContentText(richTextContent: String)

    fun setNoteText(richTextNotes: String)

    fun setDocumentButtonText(documentTitle: String?)

    fun openDialog(fragment: DialogFragment, tag: String)
}
