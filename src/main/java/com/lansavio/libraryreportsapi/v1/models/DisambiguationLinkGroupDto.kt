/*
 * A titled group of disambiguation links that carries its own next value beside the list, and all
 * three fields are nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DisambiguationLinkGroupDto @JsonCreator constructor(

    @JsonProperty("title")
    val title: String? = null,

    @JsonProperty("items")
    val items: List<DisambiguationLinkDto>? = null,

    @JsonProperty("next")
    val next: String? = null,

)
