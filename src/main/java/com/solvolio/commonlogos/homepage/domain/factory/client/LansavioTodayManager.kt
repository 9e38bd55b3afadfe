/*
 * Supplies the most recent Lansavio Today item, preferring an unexpired cached copy, then a fresh
 * fetch from the TV API, then any stale cached copy. Fetched items are saved to a DtoCache
 * expiring today, so repeated calls on the same day read SharedPreferences instead of the network.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.tvapi.TvApiClient
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

object LansavioTodayManager {
    private val dtoCache = DtoCache(
        "com.solvolio.commonlogos.homepage.domain.LansavioTodayManager",
        "LansavioToday",
        LansavioTodayDto::class.java,
    )

    fun getRecentDto(): LansavioTodayDto? {
        var dto = dtoCache.unexpiredCachedDto
        if (dto != null) {
            return dto
        }

        if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            dto = lansavioTodayDto

            if (dto != null) {
                dtoCache.saveToCache(dto, DateUtility.getToday())
                return dto
            }
        }

        // Reached when offline or when the fetch yields nothing; returns the stale copy, or null
        // if nothing was ever cached.
        return dtoCache.expiredCachedDto
    }

    private val lansavioTodayDto: LansavioTodayDto?
        get() {
            val tvApiClient = TvApiClient()
            // Asks for one item; a null response, a null parse result, null items or an empty list
            // all give null.
            val response: String? = tvApiClient.getLansavioTodayItems(1)
            return if (response != null) {
                JsonUtility.fromJson(
                    response,
                    LansavioTodayDtoList::class.java,
                )?.items?.firstOrNull()
            } else {
                null
            }
        }
}
