/*
 * Describes a field by name, display string, kind and render settings, each defaulting to null.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldDto(
    val name: String? = null,
    val display: String? = null,
    val kind: String? = null,
    val render: SmartMediaFieldRenderDto? = null
)
