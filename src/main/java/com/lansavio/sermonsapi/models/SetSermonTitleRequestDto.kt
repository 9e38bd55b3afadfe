/*
 * Carries an optional id and title, both null when not supplied.
 */
package com.lansavio.sermonsapi.models

data class SetSermonTitleRequestDto(
    val id: String? = null,
    val title: String? = null
)
