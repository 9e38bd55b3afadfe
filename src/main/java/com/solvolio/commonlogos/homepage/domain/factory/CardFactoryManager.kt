/*
 * Groups card factories by homepage section and produces cards either for a whole section or for
 * one card kind. The dashboard and explore factories are filtered once, at construction, through
 * HomepageAppFeatures, so unavailable kinds never appear in any lookup. The featured section has
 * no factories and yields an empty list. For a section, every factory runs init and then reads
 * cards in its own concurrent coroutine, and the results are concatenated. The kind lookups skip
 * init and read cards directly.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageAppFeatures
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.HomepageSectionKind
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class CardFactoryManager {
    private val appFeatures = HomepageAppFeatures()

    /**
     * List order within each section decides the order of the section's cards.
     */
    private val cardFactoriesBySection = mapOf(
        HomepageSectionKind.FEATURED to listOf<CardFactory>(),
        HomepageSectionKind.DASHBOARD to listOf<CardFactory>(
            BibleCardFactory(),
            BibleAndCommentaryCardFactory(),
            BibleAndStudyBibleCardFactory(),
            SavedLayoutsCardFactory(),
            ReadingPlanCardFactory(),
            DevotionalCardFactory(),
            PrayerListCardFactory(),
            LectionaryCardFactory()
        ).filter { appFeatures.isCardAvailable(it.cardKind) },
        HomepageSectionKind.EXPLORE to listOf<CardFactory>(
            VerseOfTheDayCardFactory(),
            ChristianHistoryFactory(),
            LansavioTodayCardFactory()
        ).filter { appFeatures.isCardAvailable(it.cardKind) },
    )

    /**
     * The kind lookups use find, so if two factories shared a kind, only the first in
     * section-then-list order would be used.
     */
    private val allFactories = cardFactoriesBySection.values.flatten()

    suspend fun getCardsForSection(sectionKind: HomepageSectionKind): List<HomepageCard> {
        // coroutineScope makes the caller wait for every async child. If one child fails, its
        // siblings are cancelled and the exception propagates.
        return coroutineScope {
            // The !! throws if sectionKind is not one of the three keys in the map.
            val cardFactories = cardFactoriesBySection[sectionKind]!!
            // Awaiting in list order keeps the output order fixed, however the coroutines finish.
            cardFactories.map { factory ->
                async {
                    factory.init()
                    factory.cards
                }
            }.map { it.await() }
                .flatten()
        }
    }

    fun getCards(cardKind: HomepageCardKind): List<HomepageCard> {
        return allFactories.find { it.cardKind == cardKind }?.cards ?: listOf()
    }

    /**
     * The OptInCardFactory branch comes first, so an opt-in factory returns allPotentialCards
     * rather than cards. The else branch is reached only when no factory has this kind.
     */
    fun getAllPotentialCards(cardKind: HomepageCardKind): List<HomepageCard> {
        val cardFactory = allFactories.find { it.cardKind == cardKind }
        return when (cardFactory) {
            is OptInCardFactory -> cardFactory.allPotentialCards
            is CardFactory -> cardFactory.cards
            else -> listOf()
        }
    }

}
