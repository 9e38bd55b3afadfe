/*
 * Holds optional render settings for a smart media field; every property defaults to null, so any
 * may be omitted.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldRenderDto(
	val font: SmartMediaFieldFontDto? = null,
	val opacity: Double? = null,
	val rotation: Double? = null,
	val lineHeight: Double? = null,
	val lineHeight2: Double? = null,
	val horizontalAlignment: String? = null,
	val verticalAlignment: String? = null,
	val bounds: SmartMediaFieldBoundsDto? = null,
)
