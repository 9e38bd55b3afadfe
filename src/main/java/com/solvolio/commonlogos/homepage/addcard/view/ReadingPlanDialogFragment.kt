/*
 * Supplies the reading plan variant of the add-card dialog: a localized title, a top list from
 * ReadingPlanAddCardGroup, no bottom list, and a neutral button that opens the new plan creator.
 * Preparing data also caches plan templates. When the creator reports a new plan through
 * IReadingPlanCreated, this dialog dismisses itself.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.ReadingPlanAddCardGroup
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanCreated

class ReadingPlanDialogFragment : DialogFragmentBase(), IReadingPlanCreated {
    private val listData = ReadingPlanAddCardGroup()
    override fun prepareData() {
        // Runs the base preparation first, then caches templates through a new ReadingPlanClient.
        super.prepareData()

        ReadingPlanClient().cachePlanTemplates();
    }

    override fun getDialogTitle(): String {
        return getString(R.string.homepage_add_card_reading_plan_title)
    }

    override fun getTopAddCardListInfo(): AddCardListInfo {
        return listData.topListInfo
    }

    override fun getNeutralButtonAction(): HomepageAction? {
        val label = getString(R.string.reading_plan_start_a_new_plan)

        // Registers this fragment as the creation handler so readingPlanCreated gets called, and
        // shows the creator in the parent fragment manager.
        val action: () -> Unit = {

            val dialog = NewReadingPlanFragment.newInstance("Dashboard")
                    .apply  { setReadingPlanCreationHandler(this@ReadingPlanDialogFragment) }
            dialog.show(parentFragmentManager, "NewReadingPlanCreator")
        }

        return HomepageAction(label, action)
    }

    override fun getBottomAddCardListInfo() : Nothing? {
        return null
    }

    /**
     * All three arguments are ignored; any created plan just closes this dialog.
     */
    override fun readingPlanCreated(readingPlanId: String, readingPlanTitle: String, resourceId: String) {
        dismiss()
    }

    companion object {
        fun newInstance(): DialogFragmentBase {
            return ReadingPlanDialogFragment()
        }
    }
}
