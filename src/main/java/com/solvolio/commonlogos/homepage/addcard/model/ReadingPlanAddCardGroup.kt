/*
 * Builds the two add-card lists for reading plans. The top list re-offers reading-plan cards that
 * the repository reports as addable. The bottom list offers plan templates fetched through one
 * client, which the group keeps for its whole lifetime. Picking a template row only asks that
 * client to create a reading plan, and this group adds no card itself.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.homepage.domain.getString

class ReadingPlanAddCardGroup: AddCardGroup() {

    private val readingPlanClient = ReadingPlanClient()

    override fun getTopListInfo(): AddCardListInfo = AddCardListInfo(
        listTitle = getString(R.string.homepage_add_card_reading_plans_subtitle),
        addCardRows = getDeletedReadingPlanAddCardRows()
    )


    override fun getBottomListInfo(): AddCardListInfo = AddCardListInfo(
        listTitle = getString(R.string.homepage_add_card_start_predefined_reading_plan_subtitle),
        addCardRows = getNewReadingPlanAddCardRows()
    )

    private fun getDeletedReadingPlanAddCardRows(): List<IAddCardRow> =
        CardRepository.getAddableCards(HomepageCardKind.READING_PLAN)
            .map { repositoryCard ->
                AddHomepageCard(repositoryCard)
            }

    private fun getNewReadingPlanAddCardRows(): List<IAddCardRow> {
        val accountManager = OurAccountManager.getInstance()
        // A signed-out user gets an empty bottom list, and no template request is made.
        return if (accountManager.isAuthenticated) {
            readingPlanClient.getPlanTemplates().map { planTemplate ->
                AddCardAction(planTemplate.title , action = { readingPlanClient.createReadingPlan(planTemplate) })
            }
        } else {
            emptyList()
        }
    }


}
