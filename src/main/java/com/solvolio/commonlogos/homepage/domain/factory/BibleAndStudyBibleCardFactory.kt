/*
 * Builds the Bible-and-study-Bible dashboard card, or no card at all. Each read of cards takes the
 * preferred Bible resource id from the key-link manager and wraps it with localized title and
 * layout strings. The card is returned only when hasValidResource accepts it.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.BibleAndStudyBibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.ApplicationUtility

class BibleAndStudyBibleCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.BIBLE_AND_STUDY_BIBLE

    /**
     * This is a computed getter, so the preferred Bible is read fresh on every access and a later
     * change of preference shows up on the next read.
     */
    override val cards: List<HomepageCard> get() {
        val preferredBibleResourceId =
            LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId
        val card = BibleAndStudyBibleHomepageCard(
            getString(R.string.homepage_bible_and_study_bible),
            getString(R.string.homepage_quickstart_layout),
            "",
            preferredBibleResourceId
        )
        // The result holds zero or one card. An empty list lets the section skip this kind
        // silently.
        return if (card.hasValidResource()) listOf(card) else emptyList()
    }
}
