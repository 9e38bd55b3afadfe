/*
 * Builds the homepage sections once, fills them with cards, and keeps two key sets recording which
 * cards the user deleted or added, saving them through the state repository. On the first
 * homepageSections call, init creates the sections, restores saved state and fetches every
 * section's cards concurrently. It inserts them in section order, then starts the update manager.
 * Later calls refresh each card kind in the background. Moves, removals and additions edit a
 * section's card list and save the sections together with both key sets.
 */
package com.solvolio.commonlogos.homepage.domain

import com.solvolio.commonlogos.homepage.domain.factory.CardFactoryManager
import com.solvolio.commonlogos.homepage.domain.factory.SectionFactory
import com.solvolio.commonlogos.homepage.domain.state.HomepageStateRepository
import com.solvolio.commonlogos.homepage.viewinterface.ICardRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object CardRepository : ICardRepository {
    private val cardFactory = CardFactoryManager()
    private val sectionFactory = SectionFactory()
    private val appFeatures = HomepageAppFeatures()
    private val homepageStateRepository = HomepageStateRepository()

    /**
     * Keys of opt-out kinds the user removed; addedCardKeys holds keys of other kinds the user
     * chose to show, as cardRemoved and addCard maintain them.
     */
    private val deletedCardKeys = HashSet<HomepageCardKey>()
    private val addedCardKeys = HashSet<HomepageCardKey>()

    private var updateManager: CardRepositoryUpdateManager? = null
    /**
     * Becomes true only after the last section is filled; until then updateHomepageState never
     * saves.
     */
    private var initialised = false

    private lateinit var sections: List<HomepageSection>

    override suspend fun homepageSections(): List<HomepageSection> {
        // Later calls return at once while refreshes run in GlobalScope, so the returned sections
        // may still change afterwards.
        if (!this::sections.isInitialized) {
            init()
        } else {
            refreshAll()
        }
        return sections
    }

    // Home card section initialisation -------------

    suspend fun init() {
        // coroutineScope makes init suspend until every launched section job has finished.
        coroutineScope {

            // Create the sections
            sections = sectionFactory.createSections()

            // Restore the saved section state
            homepageStateRepository.restoreSectionState(sections)

            // Restore the previously deleted and added card keys, if any
            homepageStateRepository.restoreCardFilterLists(deletedCardKeys, addedCardKeys)

            // Fetch the items in each section concurrently
            val jobs = arrayOfNulls<Job>(sections.size)
            sections.forEachIndexed { index, section ->
                jobs[index] = launch {

                    // Fetch the cards for this section
                    val items = cardFactory.getCardsForSection(section.kind)

                    // Removes any previously removed card instances from the list and restores the saved order
                    val filteredItems = homepageStateRepository.restoreCardsDeletionStateAndOrder(items)

                    // Sections run in parallel, however, we need to order these coroutines too
                    if (index > 0) {
                        // Fetches run concurrently, but each job waits for the previous one before
                        // inserting, so sections are filled strictly in list order.
                        jobs[index - 1]?.let { previousJob ->
                            if (previousJob.isActive) {
                                previousJob.join()
                            }
                        }
                    }

                    // Insert the cards into the section
                    section.initializeCards(filteredItems)

                    // Once all sections are initialised, subscribe to any changes in state and update repository when needed
                    if (section == sections.last()) {
                        // Because of the join chain, the last section's job finishes inserting
                        // only after all earlier sections, so listening starts once everything is
                        // filled.
                        startListeningForUpdates()
                    }
                }
            }
        }
    }

    override fun cardMoved(card: HomepageCard, section: HomepageSection, fromPosition: Int, toPosition: Int) {
        val sectionToMoveWithin = sections.firstOrNull { it == section }

        sectionToMoveWithin?.let {
            // Nothing to do if the card did not move
            if(fromPosition == toPosition) return

            val newList = it.cards.toMutableList()

            // Example: cards [A,B,C,D] moved from 0 to 2: removeAt(0) gives A and [B,C,D], and
            // add(2, A) gives [B,C,A,D].
            newList.add(toPosition, newList.removeAt(fromPosition))
            it.updateCardList(newList)

            saveHomepageState()
        }
    }

    override fun cardRemoved(card: HomepageCard, section: HomepageSection) {
        val sectionToRemoveFrom = sections.firstOrNull { it == section }

        sectionToRemoveFrom?.let {
            // Opt-out kinds show by default, so removal is recorded as a deletion; other kinds
            // show only once added, so removal just drops the added key.
            if (card.kind.optOut) {
                deletedCardKeys.add(card.key)
            } else {
                addedCardKeys.remove(card.key)
            }
            saveHomepageState()
            it.updateCardList(it.cards - card)
        }
    }

    fun getAddedIds(cardKind: HomepageCardKind): List<String> {
        // Returns the ids of added cards of this kind only.
        return addedCardKeys.filter { it.kind == cardKind }.map { it.id }
    }

    fun refreshCardsOfType(cardKind: HomepageCardKind) {
        GlobalScope.launch {
            if(appFeatures.isSectionAvailable(cardKind.sectionKind)) {
                val items: List<HomepageCard> = cardFactory.getCards(cardKind)
                val section = getSection(cardKind.sectionKind)

                // Locking the section keeps concurrent refreshes started by refreshAll from
                // overwriting each other's card list.
                synchronized(section) {
                    // Before adding any items, remove the existing cards of this kind, so duplicates cannot exist in section
                    val currentCards = section.cards.filter { it.kind != cardKind }
                    // Keeps the other kinds' cards, then appends the freshly fetched ones; union
                    // drops any duplicates by equality.
                    val newSet = (currentCards union items).toList()

                    // Removes saved deleted items from new set and restores the saved order
                    val filteredNewItems = homepageStateRepository.restoreCardsDeletionStateAndOrder(newSet)

                    section.updateCardList(filteredNewItems)
                    // Saves only after initialisation and only if a state has been saved before.
                    updateHomepageState()
                }
            }
        }
    }

    fun getAddableCards(cardKind: HomepageCardKind): List<HomepageCard> {
        if (!appFeatures.isSectionAvailable(cardKind.sectionKind)) {
            return emptyList()
        }
        // For opt-out kinds the addable cards are the deleted ones; for other kinds they are all
        // potential cards not yet added.
        return if (cardKind.optOut) {
            cardFactory.getCards(cardKind).filter { deletedCardKeys.contains(it.key) }
        } else {
            cardFactory.getAllPotentialCards(cardKind).filter { !addedCardKeys.contains(it.key) }
        }
    }

    fun addCard(card: HomepageCard) {
        // Result is true only if the set changed, so adding the same card twice saves and
        // refreshes once.
        val result = if (card.kind.optOut) {
            deletedCardKeys.remove(card.key)
        } else {
            addedCardKeys.add(card.key)
        }
        if (result) {
            saveHomepageState()
            refreshCardsOfType(card.kind)
        }
    }

    // Helpers

    fun resetState() {
        // Clears the saved state and both key sets; the sections already in memory stay as they
        // are.
        homepageStateRepository.resetState()
        deletedCardKeys.clear()
        addedCardKeys.clear()
    }

    private fun refreshAll() {
        for (kind in HomepageCardKind.values()) {
            refreshCardsOfType(kind)
        }
    }

    fun saveHomepageState() {
        homepageStateRepository.saveState(sections, deletedCardKeys, addedCardKeys)
    }

    fun getSections() = sections

    private fun getSection(sectionKind: HomepageSectionKind): HomepageSection
        = sections.first { it.kind == sectionKind }

    private fun startListeningForUpdates() {
        GlobalScope.launch {
            // Set inside a launched coroutine, so it may become true only after init has returned.
            initialised = true
            updateManager = CardRepositoryUpdateManager(this@CardRepository)
        }
    }

    private fun updateHomepageState() {
        if (initialised && homepageStateRepository.isStateSaved()) {
            saveHomepageState()
        }
    }

}
