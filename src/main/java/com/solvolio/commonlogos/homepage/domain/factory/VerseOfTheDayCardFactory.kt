/*
 * Yields a single verse-of-the-day card when VerseOfTheDayManager returns a verse, otherwise an
 * empty list. The manager is asked again on each read of cards.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.VerseOfTheDayHomepageCard
import com.solvolio.commonlogos.homepage.domain.factory.client.VerseOfTheDayManager

/**
 * Verse of the Day Card Factory.
 */
class VerseOfTheDayCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.VERSE_OF_THE_DAY

    override val cards: List<HomepageCard>
        get() {
            val votd = VerseOfTheDayManager.getVerseOfTheDay()
            return if (votd != null) listOf(VerseOfTheDayHomepageCard(votd)) else emptyList()
        }
}
