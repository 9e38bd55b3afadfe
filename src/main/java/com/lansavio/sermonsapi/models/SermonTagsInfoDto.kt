/*
 * Groups reference tags and topic tags, each a nullable list of SermonReferenceDto.
 */
package com.lansavio.sermonsapi.models

data class SermonTagsInfoDto(
    val referenceTags: List<SermonReferenceDto>? = null,
    val topicTags: List<SermonReferenceDto>? = null,
)
