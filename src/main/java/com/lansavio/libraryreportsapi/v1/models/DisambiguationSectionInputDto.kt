/*
 * Request shape for a disambiguation section: a linkLimit and a next value, both defaulting to
 * null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DisambiguationSectionInputDto @JsonCreator constructor(

    @JsonProperty("linkLimit")
    val linkLimit: Int? = null,

    @JsonProperty("next")
    val next: String? = null,

)
