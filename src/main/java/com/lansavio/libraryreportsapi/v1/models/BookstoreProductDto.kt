/*
 * Bookstore product entry that combines an id, title and description with an image, pricing, a
 * source resource id and three CommandDto fields: page, addToCart and preview.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property is nullable with a null default, so a product's JSON may leave out any field;
 * productId is a nullable Int, while sourceResourceId is a string.
 */
data class BookstoreProductDto @JsonCreator constructor (
    @param:JsonProperty("productId") val productId: Int? = null,
    @param:JsonProperty("title") val title: String? = null,
    @param:JsonProperty("description") val description: String? = null,
    @param:JsonProperty("image") val image: ImageDto? = null,
    @param:JsonProperty("page") val page: CommandDto? = null,
    @param:JsonProperty("addToCart") val addToCart: CommandDto? = null,
    @param:JsonProperty("preview") val preview: CommandDto? = null,
    @param:JsonProperty("sourceResourceId") val sourceResourceId: String? = null,
    @param:JsonProperty("pricing") val pricing: BookstoreProductPricingDto? = null,
)
