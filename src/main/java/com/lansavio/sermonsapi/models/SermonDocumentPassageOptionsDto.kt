package com.lansavio.sermonsapi.models

/** Options for a passage in a sermonDocument. */
data class SermonDocumentPassageOptionsDto(val styleName: String? = null, val verseNumbers: Boolean? = null)
