package com.solvolio.commonlogos.homepage.domain

import com.solvolio.commonlogos.CommonLogosServices

/**
 * Get list of features that are available in the app based on product configuration
 */
class HomepageAppFeatures {
    /**
     * Read once per instance; DASHBOARD's sign-in check is also evaluated only at construction.
     */
    private val availableCardKindsInApp =
        CommonLogosServices.getProductConfiguration().homeV2Features
    private val availableSectionsInApp =
        availableCardKindsInApp.map { it.sectionKind }.toSet().filter { it.canShow() }
    fun isSectionAvailable(homepageSectionKind: HomepageSectionKind) =
        availableSectionsInApp.contains(homepageSectionKind)

    /**
     * Checks the configured list only, regardless of whether the card's section can show.
     */
    fun isCardAvailable(cardKind: HomepageCardKind) =
        availableCardKindsInApp.contains(cardKind)

}
