package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Linked item
 */
data class LinkDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("command") val command: CommandDto? = null,
)
