package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageCard

/**
 * Card factory for optional cards that users can opt-in or opt-out of.
 */
interface OptInCardFactory : CardFactory {

    /**
     * A list of all potential homepage cards.
     */
    val allPotentialCards: List<HomepageCard>
}
