/*
 * Request shape for a dictionaries section: a limit and a next value, both null when the JSON
 * omits them.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DictionariesSectionInputDto @JsonCreator constructor(

    @JsonProperty("limit")
    val limit: Int? = null,

    @JsonProperty("next")
    val next: String? = null,

)
