package com.solvolio.commonlogos.homepage.domain.factory.client

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.solvolio.commonlogos.votd.VerseOfTheDayDto
import com.solvolio.commonlogos.votd.VotdClient
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date
import java.util.Locale

/**
 * A manager that handles logic for fetching the daily [VerseOfTheDayDto] DTO.
 */
object VerseOfTheDayManager {
    /** The largest requested dimension of the current device's screen in pixels. */
    private val maxScreenDimension: Int by lazy {
        val windowManager = ApplicationUtility
                .getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val deviceScreenSize = Point()
        windowManager.defaultDisplay.getSize(deviceScreenSize)

        // Larger side in pixels, so the same size is requested in either orientation; e.g.
        // 1080x1920 gives 1920, which is passed as both width and height.
        with (deviceScreenSize) { if (x > y) x else y }
    }

    /** Storage representation of [VerseOfTheDayDto] daily DTOs. */
    private val dtoCache = DtoCache<VerseOfTheDayDto>(
            "com.solvolio.commonlogos.homepage.domain.factory.VerseOfTheDayManager",
            "VerseOfTheDay",
            VerseOfTheDayDto::class.java
    )

    /**
     * Returns the verse of the day for today.
     * If not available (neither cached nor from the server) returns null.
     */
    fun getVerseOfTheDay(): VerseOfTheDayDto? {
        dtoCache.unexpiredCachedDto?.let { return it }

        val today = DateUtility.getToday()
        // We should fetch a new verse only when we've got no (unexpired) one for today saved and there's internet
        if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            var verseOfTheDayDto = getVerseOfTheDayDto(today, Locale.getDefault())
            // Retry in English only when the default language differs; otherwise the retry would
            // repeat the same request.
            if (verseOfTheDayDto == null && Locale.ENGLISH.language != Locale.getDefault().language) {
                verseOfTheDayDto = getVerseOfTheDayDto(today, Locale.ENGLISH)
            }
            if (verseOfTheDayDto != null) {
                // Stored with today's date so it can be served from the cache on later calls.
                dtoCache.saveToCache(verseOfTheDayDto, today)

                return verseOfTheDayDto
            }
        }

        // Offline, or both requests failed: fall back to an expired copy, which may itself be
        // null.
        return dtoCache.expiredCachedDto
    }

    private fun getVerseOfTheDayDto(date: Date, locale: Locale): VerseOfTheDayDto? {
        return VotdClient().getVerse(
                date,
                locale,
                VotdClient.Layout.Widescreen,
                maxScreenDimension,
                maxScreenDimension,
                VotdClient.FileSort.Fill
        )
    }
}
