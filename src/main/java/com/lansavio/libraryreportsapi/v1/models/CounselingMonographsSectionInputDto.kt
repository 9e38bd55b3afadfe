/*
 * Holds a nullable Int limit and a nullable next string that Jackson builds through its annotated
 * constructor, and both default to null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CounselingMonographsSectionInputDto
    @JsonCreator
    constructor(
        @JsonProperty("limit")
        val limit: Int? = null,
        @JsonProperty("next")
        val next: String? = null,
    )
