/*
 * Returns a list of ResourceInfoDto items with a next string, mapped by key name, and either one
 * may be null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FromYourLibrarySectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<ResourceInfoDto>? = null,
    @JsonProperty("next") val next: String? = null,
)
