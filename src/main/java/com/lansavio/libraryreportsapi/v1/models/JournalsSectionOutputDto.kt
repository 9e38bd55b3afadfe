package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Batch of journal article groups returned for the section. */
data class JournalsSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items")
    val items: List<ArticleItemGroupDto>? = null,
    @JsonProperty("next")
    val next: String? = null,
)
