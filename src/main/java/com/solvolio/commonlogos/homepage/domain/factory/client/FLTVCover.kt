/*
 * Cover image entry of a LansavioTodayDto, with its URL, width and height.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class FLTVCover(
    val url: String,
    val width: Int,
    val height: Int,

)
