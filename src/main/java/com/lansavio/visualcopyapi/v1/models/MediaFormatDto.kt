/*
 * Pairs a format's width and height with the file that serves it.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFormatDto (
    val width: Int?=null,
    val height: Int?=null,
    val file: MediaFileDto?=null
)
