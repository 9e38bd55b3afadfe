/*
 * Jackson-bound record of one sense, carrying four optional strings.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Any key missing from the JSON leaves its property null rather than failing.
 */
data class SenseInfoDto @JsonCreator constructor(
    @JsonProperty("reference") val reference: String? = null,
    @JsonProperty("label") val label: String? = null,
    @JsonProperty("partOfSpeechLabel") val partOfSpeechLabel: String? = null,
    @JsonProperty("definition") val definition: String? = null
)
