package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * OnlineReportsInput
 *
 * Standard options for an online report.
 *
 * @property limit (Optional) Maximum number of results to return in this page of results.
 * @property next (Optional) Incremental cursor indicating where to resume and fetch more results.
 */
public data class AuthorsSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: Int? = null,
    @JsonProperty("next") val next: String? = null,
)
