package com.solvolio.commonlogos.reading

/**
 * Opens a document panel (clippings, passage list, sermon, prayer list) on one document.
 */
data class DocumentPanelArguments(val documentId: String?) : ReadingPanelArguments() {
    companion object {
        /** Null for a null id. */
        @JvmStatic
        fun createDocumentPanelArgumentsFromDocumentId(documentId: String?): DocumentPanelArguments? =
            documentId?.let { DocumentPanelArguments(it) }
    }
}
