/*
 * Single item parsed from the TV API JSON, with a nullable id, a title, a description, and lists
 * of covers and formats.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LansavioTodayDto(
    val id: String?,
    val title: String,
    val covers: List<FLTVCover>,
    val description: String,
    val formats: List<FLTVFormat>
)
