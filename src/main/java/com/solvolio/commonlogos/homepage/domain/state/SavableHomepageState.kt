package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCardKey

/**
 * A representation of the state of the homepage stored using helper classes, so that it can be
 * mapped to JSON easily.
 */
data class SavableHomepageState(
    val sectionStateList: List<SectionState>,
    val cardStateList: List<CardState>,
    val deletedCardKeys: Set<HomepageCardKey>,
    val addedCardKeys: Set<HomepageCardKey>
)
