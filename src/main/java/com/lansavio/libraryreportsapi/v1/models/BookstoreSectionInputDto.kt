/*
 * Holds a section request's limit and next values, both nullable; nothing here checks the range of
 * limit.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class BookstoreSectionInputDto @JsonCreator constructor(
    @param:JsonProperty("limit")
    val limit: Int? = null,
    @param:JsonProperty("next")
    val next: String? = null,
)
