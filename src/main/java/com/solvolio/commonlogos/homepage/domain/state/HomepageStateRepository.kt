package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKey
import com.solvolio.commonlogos.homepage.domain.HomepageSection

/**
 * A repository that provides access to the [HomepageState].
 *
 * @property statePersister A persister used to read/write the state.
 */
class HomepageStateRepository(
    private val statePersister: IStatePersister = SharedPreferenceStatePersister("com.solvolio.commonlogos.homepage.domain.state.HomepageStateRepository")
) {
    companion object {
        /**
         * Changing this discards every previously stored state the next time the repository is
         * constructed.
         */
        const val DTO_VERSION = "0.2"
        const val KEY_DTO_VERSION = "DTO_VERSION"
        const val KEY_HOMEPAGE_STATE = "HOMEPAGE_STATE"
    }

    private var homepageState: HomepageState?

    /**
     * Used to sort cards that should be displayed on the homepage.
     * The card will be ordered based on the card persisted order.
     */
    private val CARD_COMPARATOR = Comparator<HomepageCard> { c1, c2 ->
        val o1 = getCardOrder(c1)
        val o2 = getCardOrder(c2)

        if (o1 != o2) {
            // Subtraction stays in range: orders are either section indices or values near
            // 9990000.
            o1 - o2
        } else {
            // a total comparator requires that even when cards are equal, their key should be compared
            c1.key.compareTo(c2.key)
        }
    }

    init {
        // Checked before the state is read below, so a blob written under another version is never
        // parsed.
        if (statePersister.get(KEY_DTO_VERSION) != DTO_VERSION) {
            statePersister.reset(KEY_HOMEPAGE_STATE)
            // State saved by another DTO version is discarded instead of being deserialized.
            statePersister.save(KEY_DTO_VERSION, DTO_VERSION)
        }

        val homepageStateString = statePersister.get(KEY_HOMEPAGE_STATE)
        homepageState =
                if (homepageStateString == null) null else HomepageStateMapper.fromJson(homepageStateString)
    }

    /**
     * Save [HomepageState] to persisted storage.
     *
     * @param sections Current list of [HomepageSection]s.
     * @param deletedCardIds A set containing keys of all cards that have been deleted.
     * @param addedCardIds A set containing keys of all cards that have been added.
     */
    fun saveState(
        sections: List<HomepageSection>,
        deletedCardIds: Set<HomepageCardKey>,
        addedCardIds: Set<HomepageCardKey>
    ) {
        val cardStateMap: Map<HomepageCardKey, CardState> = sections
            .flatMap { section ->
                section.cards.mapIndexed { index, card -> card.key to CardState(card.key, index) }
            }
            .toMap()
        val sectionStateMap: Map<String, SectionState> = sections
            .map { section -> section.id to SectionState(section.id, section.visible, section.active) }
            .toMap()

        val newHomepageState = HomepageState(
            sectionStateMap,
            cardStateMap,
            deletedCardIds,
            addedCardIds
        )

        val homepageStateString = HomepageStateMapper.toJson(newHomepageState)
        statePersister.save(KEY_HOMEPAGE_STATE, homepageStateString)
        // Updated only after the write, so isStateSaved returns true from here on.
        homepageState = newHomepageState
    }

    /**
     * Restores the state of a list of [HomepageSection]s.
     *
     * @param sections A list of [HomepageSection]s.
     */
    fun restoreSectionState(sections: List<HomepageSection>) {
        // With no saved state, sections keep their current visibility and activity.
        if (this.homepageState == null) {
            return
        }

        for (section in sections) {
            // Sections without a saved entry, such as ones absent when state was last saved, are
            // left unchanged.
            this.homepageState!!.sectionStateMap[section.id]?.let {
                section.visible = it.visible
                section.active = it.active
            }
        }
    }

    /**
     * Restores the lists of cards that have been added or deleted so that those cards
     * obey the added/deleted state.
     *
     * @param deletedCardIds A set containing keys of all cards that have been deleted.
     * @param addedCardIds A set containing keys of all cards that have been added.
     */
    fun restoreCardFilterLists(
            deletedCardIds: MutableSet<HomepageCardKey>,
            addedCardIds: MutableSet<HomepageCardKey>) {
        if (this.homepageState == null) {
            return
        }

        // Adds to the caller's sets; entries already there are kept.
        deletedCardIds.addAll(this.homepageState!!.deletedCardKeys)
        addedCardIds.addAll(this.homepageState!!.addedCardKeys)
    }

    /**
     * Returns a list of [HomepageCard]s from [cards], where the visible cards obey
     * the added/deleted state and order persisted in [HomepageState].
     *
     * @param cards The provided list of [HomepageCard]s.
     * @return A list of [HomepageCard]s to be displayed on the homepage.
     */
    fun restoreCardsDeletionStateAndOrder(cards: List<HomepageCard>): List<HomepageCard> =
            cards
                    .filter { isCardVisible(it) }
                    .sortedWith(CARD_COMPARATOR)

    /**
     * Resets the state.
     */
    fun resetState() {
        statePersister.reset(KEY_HOMEPAGE_STATE)
        // Only the state is cleared; the stored version key stays.
        this.homepageState = null
    }

    /**
     * Returns true if the [HomepageState] exists and is not null.
     */
    fun isStateSaved(): Boolean {
        return this.homepageState != null
    }

    /**
     * Returns true if [card] is a visible card.
     *
     * @param card The provided card.
     * @return True if the [HomepageCard] should be visible.
     */
    private fun isCardVisible(card: HomepageCard): Boolean {
        // Without saved state, opt-out cards show and opt-in cards stay hidden.
        val homepageState = this.homepageState ?: return card.kind.optOut
        // A card that is both opt-out and opt-in shows if either rule passes.
        return (card.kind.optOut && !homepageState.deletedCardKeys.contains(card.key)) ||
                (card.kind.optIn && homepageState.addedCardKeys.contains(card.key))
    }

    /**
     * Returns the order value that should be assigned to a card for sorting.
     *
     * @param card The provided card.
     * @return The card order
     */
    private fun getCardOrder(card: HomepageCard): Int {
        // Because the list is sorted based on the order field, a higher value means that the item should be
        // placed further down the section.

        val state = this.homepageState?.cardStateMap?.get(card.key)
        // Persisted orders come from saveState. Unsaved cards get kind ordinal * 100 + 9990000
        // plus key hash % 50, which may be negative: ordinal 2 gives 9990151 to 9990249.
        if (state != null) {
            return state.order
        }

        // If this is a card that was previously not persisted, assign it a computed order. The generated
        // numbers lie close to 9990000 + 100 * kind ordinal, and as such will never conflict with "real"
        // order values which start at 0 and count up.
        return card.kind.ordinal * 100 + 9990000 + (card.key.hashCode() % 50)
    }
}
