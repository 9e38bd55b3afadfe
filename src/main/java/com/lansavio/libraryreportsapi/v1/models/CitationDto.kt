/*
 * Maps a JSON object with richText and isLocked keys to two nullable fields, and each is null when
 * its key is missing.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CitationDto
    @JsonCreator
    constructor(
        @JsonProperty("richText")
        val richText: String? = null,
        @JsonProperty("isLocked")
        val isLocked: Boolean? = null,
    )
