/*
 * An add-card row for an existing homepage card: it shows the card's title and, when triggered,
 * adds that card to the card repository.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCard

data class AddHomepageCard(val card: HomepageCard): IAddCardRow {
    override fun getTitle() = card.title

    override fun action() {
        CardRepository.addCard(card)
    }

}
