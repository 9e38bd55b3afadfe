/*
 * Jackson-bound request body for autocomplete: a required text plus optional language and limit.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * text is non-nullable, so a body without it cannot build an instance.
 */
data class AutocompleteRequestDto @JsonCreator constructor (
    @param:JsonProperty("text") val text: String,
    @param:JsonProperty("language") val language: String? = null,
    @param:JsonProperty("limit") val limit: Int? = null,
)
