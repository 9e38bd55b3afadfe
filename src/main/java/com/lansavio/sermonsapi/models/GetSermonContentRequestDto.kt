/*
 * Carries only a nullable id; constructing with no arguments leaves it null.
 */
package com.lansavio.sermonsapi.models

data class GetSermonContentRequestDto(val id: String? = null)
