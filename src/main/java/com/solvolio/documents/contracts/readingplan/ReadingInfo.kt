package com.solvolio.documents.contracts.readingplan

import com.solvolio.utility.KeepForProguard

/**
 * One reading of a session: a text range of a resource, with its reference and display title.
 */
@KeepForProguard
data class ReadingInfo(
    val resourceId: String,
    val textRange: String,
    val reference: String?,
    val title: String?
)
