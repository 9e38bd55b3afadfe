/*
 * Wraps a nullable list of link groups; a missing items key yields null, not an empty list.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SeeAlsoSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<SeeAlsoLinkGroupDto>? = null
)
