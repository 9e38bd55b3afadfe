/*
 * Request values limit, linkLimit and next, field for field the same shape as
 * SermonsSectionInputDto, each null when missing from the JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SystematicTheologiesSectionInputDto @JsonCreator constructor(@JsonProperty("limit") val limit:Int? = null,
@JsonProperty("linkLimit") val linkLimit:Int? = null,
@JsonProperty("next") val next:String? = null) {
}
