package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * PersonalLettersSectionInputDto Model
 */
data class PersonalLettersSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: kotlin.Int? = null,
    @JsonProperty("linkLimit") val linkLimit: kotlin.Int? = null,
    @JsonProperty("next") val next: kotlin.String? = null
) {

}
