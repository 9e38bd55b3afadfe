package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Lemma information
 */
data class LemmasSectionOutputDto @JsonCreator constructor(
    /**
     * Lemma groups
     */
    @JsonProperty("items") val items: List<LemmaGroupDto>? = null,
)
