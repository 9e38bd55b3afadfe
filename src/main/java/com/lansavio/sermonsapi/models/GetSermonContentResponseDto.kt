/*
 * Wraps one nullable content string, same shape as the presenter response.
 */
package com.lansavio.sermonsapi.models

data class GetSermonContentResponseDto(val content: String? = null)
