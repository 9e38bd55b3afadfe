package com.solvolio.digitallibrary

import com.solvolio.utility.KeepForProguard

/**
 * One entry of a resource's relative position index: a section title, where it starts between 0
 * and 1, and its indexed offset.
 */
@KeepForProguard
data class RelativePositionIndexData(
    val title: String,
    val relativePosition: Float,
    val indexedOffset: Int)
