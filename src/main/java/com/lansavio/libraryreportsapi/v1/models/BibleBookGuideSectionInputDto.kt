/*
 * Input parameters for requesting a Bible book guide section.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * linkLimit and next both default to null when they are not supplied.
 */
data class BibleBookGuideSectionInputDto @JsonCreator constructor (
    @param:JsonProperty("linkLimit") val linkLimit: Int? = null,
    @param:JsonProperty("next") val `next`: String? = null,
)
