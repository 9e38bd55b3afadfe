/*
 * Sits between one homepage section's view and the card data. It filters cards by connectivity,
 * stores the expanded state, and picks view types by device mode. Removals and moves are passed to
 * the injected card repository together with the section. Expanding or collapsing saves state
 * through the CardRepository object.
 */
package com.solvolio.commonlogos.homepage.presenter

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.view.HomepageCardsRecyclerViewAdapter.RecyclerViewType
import com.solvolio.commonlogos.homepage.viewinterface.ICardRepository
import com.solvolio.commonlogos.homepage.viewinterface.IHomepageSectionView
import com.solvolio.utility.ConnectivityUtility

/**
 * Presents one homepage section: its cards, its expanded state and the card moves and removals.
 */
class HomepageSectionPresenter(
    val section: HomepageSection,
    val view: IHomepageSectionView,
    val homepagePresenter: HomepagePresenter,
    val cardRepository: ICardRepository
) {
    /**
     * Offline, only the cards that work without a connection are shown.
     */
    fun getSectionCards(section: HomepageSection): List<HomepageCard> {
        // Connectivity is checked on every call, so the card list can change between calls.
        return if (ConnectivityUtility.isConnected()) {
            section.cards
        } else {
            section.cards.filter { it.isAvailableOffline }
        }
    }

    /**
     * Stores the flag on the section, updates the view, then saves the homepage state so the flag
     * survives a restart.
     */
    fun expandButtonClicked(isChecked: Boolean) {
        section.visible = isChecked
        view.showCards(isChecked)
        CardRepository.saveHomepageState()
    }

    fun canAddCards(): Boolean = section.canAddCards

    fun columnCount(): Int = view.columnCount()

    /**
     * Runs the card's own action with the homepage presenter's context.
     */
    fun cardSelected(card: HomepageCard) {
        card.action(homepagePresenter.context)
    }

    /**
     * The repository is given the section so it knows which list to change.
     */
    fun cardRemoved(card: HomepageCard) {
        cardRepository.cardRemoved(card, section)
    }

    /**
     * The positions are passed through unchanged to the repository.
     */
    fun cardMoved(card: HomepageCard, fromPosition: Int, toPosition: Int) {
        cardRepository.cardMoved(card, section, fromPosition, toPosition)
    }

    /**
     * The tablet flag is read from resources on every call. The when covers all eleven card kinds
     * with no else branch, so adding a kind to HomepageCardKind will not compile until it gets a
     * branch here.
     */
    fun getItemViewType(card: HomepageCard): RecyclerViewType {
        val tablet = homepagePresenter.context.resources.getBoolean(R.bool.homepage_tablet_mode)
        return when (card.kind) {
            HomepageCardKind.BIBLE -> if (tablet) RecyclerViewType.BIBLE_TABLET else RecyclerViewType.BIBLE_MOBILE
            HomepageCardKind.BIBLE_AND_COMMENTARY -> if (tablet) RecyclerViewType.BIBLE_AND_COMMENTARY_TABLET else RecyclerViewType.BIBLE_AND_COMMENTARY_MOBILE
            HomepageCardKind.BIBLE_AND_STUDY_BIBLE -> if (tablet) RecyclerViewType.BIBLE_AND_STUDY_BIBLE_TABLET else RecyclerViewType.BIBLE_AND_STUDY_BIBLE_MOBILE
            HomepageCardKind.SAVED_LAYOUTS -> if (tablet) RecyclerViewType.SAVED_LAYOUTS_TABLET else RecyclerViewType.SAVED_LAYOUTS_MOBILE
            HomepageCardKind.READING_PLAN -> if (tablet) RecyclerViewType.READING_PLAN_TABLET else RecyclerViewType.READING_PLAN_MOBILE
            HomepageCardKind.DEVOTIONAL -> if (tablet) RecyclerViewType.DEVOTIONAL_TABLET else RecyclerViewType.DEVOTIONAL_MOBILE
            HomepageCardKind.PRAYER_LIST -> if (tablet) RecyclerViewType.PRAYER_LIST_TABLET else RecyclerViewType.PRAYER_LIST_MOBILE
            HomepageCardKind.LECTIONARY -> if (tablet) RecyclerViewType.LECTIONARY_TABLET else RecyclerViewType.LECTIONARY_MOBILE
            HomepageCardKind.VERSE_OF_THE_DAY -> if (tablet) RecyclerViewType.VERSE_OF_THE_DAY_TABLET else RecyclerViewType.VERSE_OF_THE_DAY_MOBILE
            HomepageCardKind.CHRISTIAN_HISTORY -> if (tablet) RecyclerViewType.CHRISTIAN_HISTORY_TABLET else RecyclerViewType.CHRISTIAN_HISTORY_MOBILE
            HomepageCardKind.LANSAVIO_TODAY -> if (tablet) RecyclerViewType.LANSAVIO_TODAY_TABLET else RecyclerViewType.LANSAVIO_TODAY_MOBILE
        }
    }
}
