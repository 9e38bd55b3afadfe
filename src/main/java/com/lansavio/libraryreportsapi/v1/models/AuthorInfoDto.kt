package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IncrementalReportAuthorInfo
 *
 * Structured so it can be used as the grouping of a list for IncrementalReportArticleItem objects.
 *
 * @property name Full name of the author (not including ending punctuation).
 * @property reference (Optional) Bible reference associated to the author.
 */
public data class AuthorInfoDto @JsonCreator constructor(
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("reference") val reference: String? = null,
)
