/*
 * Pairs nullable saved and position strings; every field defaults to null.
 */
package com.lansavio.sermonsapi.models

data class SermonTextRangeDto(
    val saved: String? = null,
    val position: String? = null,
)
