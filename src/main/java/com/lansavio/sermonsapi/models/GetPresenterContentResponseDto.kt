/*
 * Wraps one nullable content string, null when constructed without arguments.
 */
package com.lansavio.sermonsapi.models

data class GetPresenterContentResponseDto(val content: String? = null)
