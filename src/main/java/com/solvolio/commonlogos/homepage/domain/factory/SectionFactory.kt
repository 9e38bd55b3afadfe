package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageAppFeatures
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.domain.HomepageSectionKind

/**
 * Makes the empty sections the app has, in display order: visible, active and open to added cards
 * (FEATURED takes no added cards).
 */
class SectionFactory {
    private val appFeatures = HomepageAppFeatures()

    fun createSections(): List<HomepageSection> =
        listOf(HomepageSectionKind.FEATURED, HomepageSectionKind.DASHBOARD, HomepageSectionKind.EXPLORE)
            .filter { appFeatures.isSectionAvailable(it) }
            .map { HomepageSection(it, emptyList(), true, true, it != HomepageSectionKind.FEATURED) }
}
