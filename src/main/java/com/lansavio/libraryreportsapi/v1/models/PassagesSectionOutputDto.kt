package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * PassagesSectionOutputDto Model
 */
data class PassagesSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: kotlin.collections.List<PassageDto>? = null,
    @JsonProperty("seeAlsoRichText") val seeAlsoRichText: kotlin.String? = null,
    @JsonProperty("referenceGroups") val referenceGroups: ReferenceGroupsDto? = null,
    @JsonProperty("next") val next: kotlin.String? = null
) {

}
