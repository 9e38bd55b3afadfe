/*
 * A homepage card that plays a video: title, subtitle and description come from the constructor,
 * and tapping hands the video URL and these texts to the view media manager. It is marked
 * unavailable offline, since playback streams from the URL.
 */
package com.solvolio.commonlogos.homepage.domain

import android.app.Activity
import android.content.Context

import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility

data class LansavioTodayHomepageCard(
    override val title: String,
    override val subtitle: String,
    override val description: String,
    val videoUrl: String,
    val thumbnailUrl: String,
) : HomepageCard {
    override val kind: HomepageCardKind = HomepageCardKind.LANSAVIO_TODAY
    /**
     * The id is fixed, so any two cards of this kind have equal keys.
     */
    override val key = HomepageCardKey(kind, "")
    override fun action(context: Context) {
        // The !! throws if no view media manager is returned, and the cast throws unless the
        // context is an Activity.
        LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext())!!.
        startViewMediaActivity(
            context as Activity,
            videoUrl, title, subtitle, description, null
        )
    }
    override val isAvailableOffline: Boolean = false

    companion object
}
