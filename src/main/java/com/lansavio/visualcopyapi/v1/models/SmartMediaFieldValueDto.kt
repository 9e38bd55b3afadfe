/*
 * Holds a field's name, value and kind, each nullable and defaulting to null.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldValueDto(
	val name: String? = null,
	val value: String? = null,
	val kind: String? = null,
)
