/*
 * Disambiguation section result: a nullable list of link groups, with no next value at this level.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DisambiguationSectionOutputDto @JsonCreator constructor(

    @JsonProperty("items")
    val items: List<DisambiguationLinkGroupDto>? = null,

)
