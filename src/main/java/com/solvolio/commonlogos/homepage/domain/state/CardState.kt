package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCardKey

/**
 * Card state used to restore the order of cards in a section.
 *
 * @property key Global unique key of the card.
 * @property order Numeric value used to sort the cards in the section. Smaller number means the
 * card is placed higher up in the section.
 */
data class CardState(
        val key: HomepageCardKey,
        var order: Int
)
