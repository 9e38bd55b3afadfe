/*
 * Holds one shared guide string cache and prunes its expired entries on a background coroutine.
 */
package com.solvolio.commonlogos.guides

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object GuideWebPageCache {
    fun cleanCache() {
        GlobalScope.launch {
            cache.deleteExpiredItems()
        }
    }

    val cache = StringCache("com.solvolio.commonlogos.guides")
}
