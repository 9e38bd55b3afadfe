package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * PassagesSectionInputDto Model
 */
data class PassagesSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: kotlin.Int? = null,
    @JsonProperty("includeReferenceGroups") val includeReferenceGroups: kotlin.Boolean? = null,
    @JsonProperty("next") val next: kotlin.String? = null
) {

}
