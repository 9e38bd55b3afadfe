package com.solvolio.commonlogos.library.reading.model

import androidx.annotation.DrawableRes

/**
 * A Reading-tab row that opens another list.
 */
data class ReadingPlansListDrillDownInfo(
    val title: String,
    @DrawableRes val resId: Int,
    val mainAction: () -> Unit
) : IReadingPlansListItemInfo
