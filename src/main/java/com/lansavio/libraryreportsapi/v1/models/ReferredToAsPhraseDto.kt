/*
 * One phrase with its lemmas, rich text, passages, hit count and a next string, all read from
 * JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * hitCount is taken as given and is not checked against the size of items.
 */
data class ReferredToAsPhraseDto @JsonCreator constructor(
    @JsonProperty("lemmas") val lemmas: List<LemmaInfoDto>? = null,
    @JsonProperty("phraseRichText") val phraseRichText: String? = null,
    @JsonProperty("items") val items: List<PassageDto>? = null,
    @JsonProperty("hitCount") val hitCount: Int? = null,
    @JsonProperty("next") val next: String? = null
)
