/*
 * Jackson binds the JSON keys limit, linkLimit and next into three nullable request values, each
 * null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SermonsSectionInputDto @JsonCreator constructor(@JsonProperty("limit") val limit:Int? = null,
@JsonProperty("linkLimit") val linkLimit:Int? = null,
@JsonProperty("next") val next:String? = null) {
}
