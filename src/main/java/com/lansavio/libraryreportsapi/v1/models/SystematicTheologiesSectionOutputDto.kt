/*
 * Response of LinkGroupDto items plus a next string, matching SermonsSectionOutputDto in shape;
 * either may be null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SystematicTheologiesSectionOutputDto @JsonCreator constructor(@JsonProperty("items") val items:List<LinkGroupDto>? = null,
@JsonProperty("next") val next:String? = null) {
}
