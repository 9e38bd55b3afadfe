/*
 * Holds string attributes and an optional style object for one field entry, each defaulting to
 * null.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupMediaFieldDataDto (
    val display: String? = null,
    val name: String? = null,
    val kind: String? = null,
    val style: SlideGroupMediaStyleDto? = null,
    val value: String? = null,
    val valueType: String? = null
)
