/*
 * Carries the optional query settings for a media item request, and every field defaults to null.
 * getMediaItems sends fields, offset and limit as separate arguments and also sends the whole
 * object.
 */
package com.lansavio.visualcopyapi.v1.models

data class GetMediaItemsRequestDto(

    val fields: String? = null,

    val offset: Int? = null,

    val limit: Int? = null,

    val category: MediaCategory? = null,

    val resourceId: String? = null,

    val reference: String? = null,

    val query: String? = null,

    val language: String? = null,

    val resourceLocation: String? = null,

    val rendering: String? = null,

    val mediaSetId: String? = null,

    val mediaSeriesId: String? = null,

    val layout: String? = null,

    val includeFacets: Boolean? = null,

    val includeGeneric: Boolean? = null,

    val includeOriginal: Boolean? = null,

    val purposes: List<String>? = null,

    val formatSettings: MediaFormatSettingsDto? = null,

    val preferredMediaSetIds: List<String>? = null,

    val preferredMediaSeriesIds: List<String>? = null,

    )
