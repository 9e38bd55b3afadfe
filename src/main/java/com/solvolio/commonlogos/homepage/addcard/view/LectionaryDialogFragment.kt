/*
 * Supplies the lectionary variant of the add-card dialog: a localized title and the top list from
 * LectionaryAddCardGroup.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.LectionaryAddCardGroup

class LectionaryDialogFragment : DialogFragmentBase() {
    /**
     * Built once per fragment instance and shared by both list getters.
     */
    private val listData = LectionaryAddCardGroup()
    override fun getDialogTitle(): String {
        return getString(R.string.homepage_add_card_lectionary_title)
    }

    override fun getTopAddCardListInfo(): AddCardListInfo {
        return listData.topListInfo
    }

    /**
     * The Nothing? return type allows only null, so the dialog gets no bottom list.
     */
    override fun getBottomAddCardListInfo() : Nothing? {
        return listData.bottomListInfo
    }

    companion object {
        fun newInstance(): DialogFragmentBase {
            return LectionaryDialogFragment()
        }
    }
}
