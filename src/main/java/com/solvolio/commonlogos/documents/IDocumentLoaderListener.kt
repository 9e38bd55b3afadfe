package com.solvolio.commonlogos.documents

import com.solvolio.documents.contracts.accounts.Group

/**
 * Receives the documents that DocumentLoader found, with the sharing groups by group id.
 */
interface IDocumentLoaderListener {
    fun loadDocuments(documents: List<IDocumentInfo>, groups: Map<String, Group>)
}
