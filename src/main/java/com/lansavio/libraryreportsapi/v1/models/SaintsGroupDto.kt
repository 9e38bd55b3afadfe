/*
 * Couples an optional command with a list of rich-text content strings, read from JSON through
 * Jackson's constructor binding.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SaintsGroupDto @JsonCreator constructor(
    @JsonProperty("command") val command: CommandDto? = null,
    @JsonProperty("contentsRichText") val contentsRichText: List<String>? = null,
)
