package com.solvolio.documents.contracts.readingplan

import com.solvolio.utility.KeepForProguard

/**
 * The stored state of a devotion item ("Devotions/<kind>/<item id>" preference): [del] when the user removed it.
 */
@KeepForProguard
data class DevotionItemDto(
    @JvmField val del: Boolean = false
)
