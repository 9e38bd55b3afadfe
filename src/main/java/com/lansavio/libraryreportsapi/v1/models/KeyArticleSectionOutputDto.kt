package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Key article of a report. */
data class KeyArticleSectionOutputDto @JsonCreator constructor(
    @JsonProperty("contentRichText") val contentRichText: String? = null,
)
