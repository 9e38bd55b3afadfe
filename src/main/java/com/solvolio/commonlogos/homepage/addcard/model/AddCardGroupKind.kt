/*
 * Lists the groups offered by the add-card dialog. Each group names the card kinds it covers and a
 * title string resource. Availability and the title are worked out on every read.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import androidx.annotation.StringRes
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageAppFeatures
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString

/**
 * The groups of cards that can be added to the homepage; a group is available when the app has
 * one of its card kinds.
 */
enum class AddCardGroupKind(private val cardKinds: List<HomepageCardKind>, @StringRes private val titleId: Int) {
    LAYOUT(
        listOf(HomepageCardKind.SAVED_LAYOUTS, HomepageCardKind.BIBLE, HomepageCardKind.BIBLE_AND_COMMENTARY, HomepageCardKind.BIBLE_AND_STUDY_BIBLE),
        R.string.homepage_add_card_layouts_title
    ),
    READING_PLAN(listOf(HomepageCardKind.READING_PLAN), R.string.homepage_add_card_reading_plan_title),
    DEVOTIONAL(listOf(HomepageCardKind.DEVOTIONAL), R.string.homepage_add_card_devotional_title),
    LECTIONARY(listOf(HomepageCardKind.LECTIONARY), R.string.homepage_add_card_lectionary_title),
    PRAYER_LIST(listOf(HomepageCardKind.PRAYER_LIST), R.string.homepage_add_card_prayer_list_title);

    /**
     * A fresh HomepageAppFeatures is built on each read. Example: LAYOUT is available when any of
     * its four kinds is available as a card and its section, DASHBOARD for all four, is available.
     */
    val available: Boolean
        get() {
            val appFeatures = HomepageAppFeatures()
            return cardKinds.any { appFeatures.isCardAvailable(it) && appFeatures.isSectionAvailable(it.sectionKind) }
        }

    /**
     * Resolved from the string resource on every read, so it follows the current locale.
     */
    val title: String
        get() = getString(titleId)
}
