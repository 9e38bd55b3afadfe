/*
 * Builds the plain Bible dashboard card from the preferred Bible resource id and localized title
 * and layout strings. It is looked up again on every read of cards.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.BibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.ApplicationUtility

class BibleCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.BIBLE

    /**
     * Unlike the commentary and study-Bible factories, this getter applies no hasValidResource
     * check. The list always holds exactly one new card, whatever the preferred resource id is.
     */
    override val cards: List<HomepageCard> get() {
        val preferredBibleResourceId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId
        return listOf(
            BibleHomepageCard(
                getString(R.string.bible),
                getString(R.string.homepage_quickstart_layout),
                "",
                preferredBibleResourceId
            )
        )
    }
}
