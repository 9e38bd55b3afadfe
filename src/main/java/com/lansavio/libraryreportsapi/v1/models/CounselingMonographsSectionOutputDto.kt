/*
 * Wraps a nullable list of ArticleItemGroupDto items and a nullable next string, and Jackson binds
 * both through the annotated constructor.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CounselingMonographsSectionOutputDto
    @JsonCreator
    constructor(
        @JsonProperty("items")
        val items: List<ArticleItemGroupDto>? = null,
        @JsonProperty("next")
        val next: String? = null,
    )
