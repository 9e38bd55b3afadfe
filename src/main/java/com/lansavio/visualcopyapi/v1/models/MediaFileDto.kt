/*
 * Describes one media file by pixel size, media type and URI, all nullable.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFileDto (
    val width: Int?=null,
    val height: Int?=null,
    val mediaType: String?=null,
    val uri: String?=null
)
