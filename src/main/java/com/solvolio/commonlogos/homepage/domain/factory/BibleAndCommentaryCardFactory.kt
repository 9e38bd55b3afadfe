/*
 * Builds the Bible-and-commentary dashboard card, or no card at all. Each read of cards fetches
 * the preferred Bible resource id from the key-link manager, pairs it with localized title and
 * layout strings, and keeps the card only when it reports a valid resource.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.BibleAndCommentaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.ApplicationUtility

class BibleAndCommentaryCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.BIBLE_AND_COMMENTARY

    /**
     * This is a computed getter, so every access repeats the lookup and builds a new card. The
     * result holds zero or one element.
     */
    override val cards: List<HomepageCard> get() {
        val preferredBibleResourceId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId

        val card = BibleAndCommentaryHomepageCard(
            getString(R.string.homepage_bible_and_commentary),
            getString(R.string.homepage_quickstart_layout),
            "",
            preferredBibleResourceId
        )

        // An invalid resource yields an empty list, so the section omits this card instead of
        // showing a broken one.
        return if (card.hasValidResource()) listOf(card) else emptyList()
    }
}
