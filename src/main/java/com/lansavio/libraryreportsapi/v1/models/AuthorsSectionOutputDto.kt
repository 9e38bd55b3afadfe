package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * OnlineReportsOutputAuthors
 *
 * Standard data output for an online report.
 *
 * @property items List of authors, sorted by full name.
 * @property next (Optional) Incremental cursor indicating where to resume and fetch more results.
 */
public data class AuthorsSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<AuthorInfoDto>? = null,
    @JsonProperty("next") val next: String? = null,
)
