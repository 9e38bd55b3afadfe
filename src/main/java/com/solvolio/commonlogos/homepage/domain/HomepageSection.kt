package com.solvolio.commonlogos.homepage.domain

import com.solvolio.commonlogos.R

import java.lang.ref.WeakReference

/**
 * Class to hold a homepage section, defined by what homepage section kind it is, the
 * data it contains - homepage cards and the visibility in the UI.
 */
class HomepageSection(
    val kind: HomepageSectionKind,
    cards: List<HomepageCard>,
    var visible: Boolean,
    var active: Boolean,
    val canAddCards: Boolean) {
    var cards: List<HomepageCard> = cards
        private set

    // Section id from the section kind name
    val id = kind.name

    /**
     * Resolved from resources on every call, so it follows the current locale.
     */
    fun title() =
        when (kind) {
            HomepageSectionKind.FEATURED -> getString(R.string.homepage_section_featured)
            HomepageSectionKind.DASHBOARD -> getString(R.string.homepage_section_dashboard)
            HomepageSectionKind.EXPLORE -> getString(R.string.homepage_section_explore)
        }

    var initialised = false

    /**
     * initialised becomes true only after the listener has run, so the listener sees false on the
     * first load.
     */
    fun initializeCards(cards: List<HomepageCard>) {
        updateCardList(cards)
        initialised = true
    }

    fun updateCardList(cards: List<HomepageCard>) {
        // Copied so later changes to the caller's list don't alter this section.
        this.cards = cards.toList()
        updateListener?.get()?.invoke()
    }

    /**
     * Only a weak reference is held, so the caller must keep the listener alive or updates stop
     * arriving.
     */
    private var updateListener: WeakReference<() -> Unit>? = null

    fun setUpdateListener(listener: () -> Unit) {
        updateListener = WeakReference(listener)
    }
}
