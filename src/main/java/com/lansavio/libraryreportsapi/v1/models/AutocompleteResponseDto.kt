/*
 * Response body that wraps the list of autocomplete items.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unlike the guide DTOs' lists, items is declared non-nullable.
 */
data class AutocompleteResponseDto @JsonCreator constructor (
    @param:JsonProperty("items") val items: List<AutocompleteItemDto>,
)
