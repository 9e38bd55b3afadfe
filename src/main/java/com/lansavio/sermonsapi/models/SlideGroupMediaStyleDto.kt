/*
 * Carries optional style settings for slide group media: font, colour, opacity, rotation,
 * alignment, margins, line height and size.
 */
package com.lansavio.sermonsapi.models

/**
 * Every property is nullable and defaults to null, so an instance can be built with only the
 * settings that are known.
 */
data class SlideGroupMediaStyleDto(
    val fontWeight: String? = null,
    val fontStyle: String? = null,
    val fontCapitals: String? = null,
    val fontFamily: String? = null,
    val fontColor: String? = null,
    val fontSize: Double? = null,
    val fontSpacing: Double? = null,
    val opacity: Double? = null,
    val rotation: Double? = null,
    val horizontalAlignment: String? = null,
    val verticalAlignment: String? = null,
    val topMargin: Int? = null,
    val bottomMargin: Int? = null,
    val leftMargin: Int? = null,
    val rightMargin: Int? = null,
    val lineHeight: Double? = null,
    val lineHeight2: Double? = null,
    val height: Int? = null,
    val width: Int? = null
)
