package com.solvolio.commonlogos.documents

/**
 * A kind of document ("Clippings", "PassageList", "Sermon", "ReadingPlan", ...) and the title a new one gets.
 */
data class DocumentKind(val name: String, val titleForNewDocument: String)
