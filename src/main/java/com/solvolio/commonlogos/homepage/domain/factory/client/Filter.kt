/*
 * Holds a field and a value, either of which may be null.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

data class Filter(
    val field: String?,
    val value: String?,
)
