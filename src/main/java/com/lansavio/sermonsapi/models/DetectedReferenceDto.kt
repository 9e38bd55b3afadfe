/*
 * Pairs a SermonReferenceDto with offset and length integers; all three default to null.
 */
package com.lansavio.sermonsapi.models

data class DetectedReferenceDto(val reference: SermonReferenceDto? = null, val offset: Int? = null, val length: Int? = null)
