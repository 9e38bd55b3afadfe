package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Pronunciation information */
data class PronunciationDto @JsonCreator constructor(
    /** Resource information */
    @JsonProperty("resource")
    val resource: ResourceInfoDto? = null,
    
    /** Baggage path, if available. */
    @JsonProperty("baggagePath")
    val baggagePath: String? = null
)
