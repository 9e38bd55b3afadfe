/*
 * Carries optional desired dimensions and a list of field values, with every property defaulting
 * to null.
 */
package com.lansavio.visualcopyapi.v1.models

data class RenderImageRequestDto(
    val desiredWidth: Int? = null,
    val desiredHeight: Int? = null,
    val items: List<SmartMediaFieldValueDto>? = null
)
