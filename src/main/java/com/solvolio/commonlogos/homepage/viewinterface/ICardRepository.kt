/*
 * Supplies the homepage sections from a suspend call, and is told when a card in a section is
 * moved or removed.
 */
package com.solvolio.commonlogos.homepage.viewinterface

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageSection

interface ICardRepository {
    suspend fun homepageSections(): List<HomepageSection>

    fun cardMoved(card: HomepageCard, section: HomepageSection, fromPosition: Int, toPosition: Int)

    fun cardRemoved(card: HomepageCard, section: HomepageSection)
}
