package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind

/**
 * Makes the homepage cards of one [HomepageCardKind].
 */
interface CardFactory {
    val cardKind: HomepageCardKind

    val cards: List<HomepageCard>

    /**
     * Fetches whatever the cards need before [cards] is read.
     */
    suspend fun init() {
    }
}
