/*
 * One format entry of a LansavioTodayDto: a URL, a type string, and nullable width and height.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class FLTVFormat(
    val url: String,
    val type: String,
    val width: Int?,
    val height: Int?,

)
