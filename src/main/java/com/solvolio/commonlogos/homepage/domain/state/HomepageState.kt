package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCardKey

/**
 * The current state of the homepage.
 *
 * @property sectionStateMap Map of section state. Key is the section id.
 * @property cardStateMap Map of card state. Key is the card key.
 * @property deletedCardKeys A set containing keys of all cards that have been deleted.
 * @property addedCardKeys A set containing keys of all cards that have been added.
 */
data class HomepageState(
        val sectionStateMap: Map<String, SectionState>,
        val cardStateMap: Map<HomepageCardKey, CardState>,
        val deletedCardKeys: Set<HomepageCardKey>,
        val addedCardKeys: Set<HomepageCardKey>
)
