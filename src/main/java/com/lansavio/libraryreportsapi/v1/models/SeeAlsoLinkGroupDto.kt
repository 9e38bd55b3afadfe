/*
 * Groups see-also links under an optional title; Jackson binds it through the annotated
 * constructor.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SeeAlsoLinkGroupDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("items") val items: List<SeeAlsoLinkDto>? = null
)
