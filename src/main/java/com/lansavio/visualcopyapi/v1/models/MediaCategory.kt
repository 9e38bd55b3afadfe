package com.lansavio.visualcopyapi.v1.models

/**
 * Category filter of a media items request; no caller sets one yet, so no values are defined.
 */
enum class MediaCategory
