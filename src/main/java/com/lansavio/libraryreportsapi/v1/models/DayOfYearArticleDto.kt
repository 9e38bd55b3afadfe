/*
 * Pairs a command with rich-text content for a day-of-year article, and Jackson leaves either
 * field null when it is absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DayOfYearArticleDto @JsonCreator constructor(

    @JsonProperty("command")
    val command: CommandDto? = null,

    @JsonProperty("contentRichText")
    val contentRichText: String? = null,

)
