/*
 * Builds at most one homepage card from the most recent DTO held by LansavioTodayManager, pairing
 * a cover image chosen against the current screen width with the url of the first video format. If
 * there is no DTO, or either url is missing, cards is an empty list. Each read of cards repeats
 * the lookup and measures the screen again.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.LansavioTodayHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.factory.client.LansavioTodayManager
import com.solvolio.utility.android.ApplicationUtility

class LansavioTodayCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.LANSAVIO_TODAY

    override val cards: List<HomepageCard>
        get() {
            LansavioTodayManager.getRecentDto()?.let { fltvDto ->
                // Prefer the first cover at least as wide as the screen, else the last one.
                val cover = fltvDto.covers.find { it.width >= screenWidth } ?: fltvDto.covers.lastOrNull()
                // cover is null only when covers is empty. For example, widths 480, 1080 and 1440
                // on a 1080 px screen give 1080. On a 2000 px screen none qualify, so the last
                // entry (1440) is used.
                val coverUrl = cover?.url
                // Only the first format is considered, and its url becomes the card's videoUrl.
                val format = fltvDto.formats.firstOrNull()
                val formatUrl = format?.url
                val title = fltvDto.title
                val description = fltvDto.description

                // Title and description are passed through unchecked; only the two urls decide
                // whether a card is made.
                if (coverUrl != null && formatUrl != null) {
                    val subtitle = ApplicationUtility.getApplicationContext().getString(R.string.lansavio_today)

                    return listOf(
                        LansavioTodayHomepageCard(
                            title = title,
                            subtitle = subtitle,
                            description = description,
                            videoUrl = formatUrl,
                            thumbnailUrl = coverUrl,
                        )
                    )
                }
            }

            // DTO is missing or lacks image/video urls.
            return emptyList()
        }

    /**
     * The getter runs once for each cover that find examines, since it is read inside the
     * predicate.
     */
    private val screenWidth : Int
        get() {
            val applicationContext = ApplicationUtility.getApplicationContext()
            val wm = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            // getSize fills the Point with the default display's size in pixels; only the width is
            // returned.
            wm.defaultDisplay.getSize(size)
            return size.x
        }
}
