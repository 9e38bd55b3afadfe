/*
 * Supplies the devotional title and its top and bottom list info to DialogFragmentBase, with both
 * lists coming from one DevotionalAddCardGroup.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.DevotionalAddCardGroup

class DevotionalDialogFragment : DialogFragmentBase() {

    /**
     * Created once per fragment instance, so both list getters read the same group.
     */
    private val listData = DevotionalAddCardGroup()

    override fun getDialogTitle(): String =
        getString(R.string.homepage_add_card_devotional_title)

    override fun getTopAddCardListInfo(): AddCardListInfo =
        listData.getTopListInfo()

    override fun getBottomAddCardListInfo(): AddCardListInfo =
        listData.getBottomListInfo()

    companion object {
        // Returns a new fragment typed as the base class.
        fun newInstance(): DialogFragmentBase = DevotionalDialogFragment()
    }
}
