/*
 * Holds one page of bookstore products with a next string; items may be null as well as empty.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class BookstoreSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("items")
    val items: List<BookstoreProductDto>? = null,
    @param:JsonProperty("next")
    val next: String? = null,
)
