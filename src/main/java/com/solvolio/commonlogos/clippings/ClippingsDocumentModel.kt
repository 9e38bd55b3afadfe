/*
 * Wraps the document carried by an IDocumentInfo as a clippings document, exposing its id, title
 * and clippings. Every change (title, add, update, delete) goes to the document first and is then
 * persisted through saveDocument, which saves and then updates the last-modified stamp.
 */
package com.solvolio.commonlogos.clippings

import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.utility.CloseableBase

class ClippingsDocumentModel(documentInfo: IDocumentInfo) : CloseableBase() {
    /**
     * The cast throws ClassCastException when the document is not an IClippingsDocument.
     */
    private var document = documentInfo.document as IClippingsDocument
    var hasUserEditedTitle = false

    val documentId: String
        get() = document.getDocumentInfo().documentId

    val title: String
        get() = document.title

    fun setTitleCore(newTitle: String) {
        document.title = newTitle
        saveDocument()
    }

    val clippings: List<ClippingBase>
        get() = document.clippings

    fun getClipping(clippingId: Long): ClippingBase {
        return document.getClipping(clippingId)
    }

    fun updateClipping(stateHolder: ClippingStateHolder) {
        document.updateClipping(stateHolder)
        saveDocument()
    }

    fun addClipping(clippingStateHolder: ClippingStateHolder) {
        document.addClipping(clippingStateHolder)
        saveDocument()
    }

    fun deleteClipping(id: Long) {
        document.deleteClipping(id)
        saveDocument()
    }

    /**
     * Each mutator calls this immediately, so every single change triggers its own save.
     */
    private fun saveDocument() {
        document.save()
        document.updateLastModified()
    }

    companion object
}
