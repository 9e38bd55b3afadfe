/*
 * Holds product pricing that Jackson reads from JSON. The four prices stay strings, so nothing
 * here parses or rounds them, and two nullable flags come with them.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each property defaults to null when its key is absent from the JSON.
 */
data class BookstoreProductPricingDto @JsonCreator constructor(
    @param:JsonProperty("retailPrice")
    val retailPrice: String? = null,
    @param:JsonProperty("userPrice")
    val userPrice: String? = null,
    @param:JsonProperty("usdUserPrice")
    val usdUserPrice: String? = null,
    @param:JsonProperty("savings")
    val savings: String? = null,
    @param:JsonProperty("hasNonUsdPreferredCurrency")
    val hasNonUsdPreferredCurrency: Boolean? = null,
    @param:JsonProperty("hasDiscountedPrice")
    val hasDiscountedPrice: Boolean? = null,
)
