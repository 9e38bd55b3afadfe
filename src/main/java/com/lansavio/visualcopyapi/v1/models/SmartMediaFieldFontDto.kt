/*
 * Holds nullable font settings: family, color, size, weight, style, two separate spacing values
 * and capitals, all defaulting to null.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldFontDto(
    val family: String? = null,
    val color: String? = null,
    val size: Double? = null,
    val fontSpacing: Double? = null,
    val weight: String? = null,
    val style: String? = null,
    val spacing: Double? = null,
    val capitals: String? = null
)
