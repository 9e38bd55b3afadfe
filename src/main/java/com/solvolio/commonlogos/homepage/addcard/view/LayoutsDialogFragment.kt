/*
 * Supplies the layouts variant of the add-card dialog: a localized title plus the top and bottom
 * list info from LayoutsAddCardGroup.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.LayoutsAddCardGroup

class LayoutsDialogFragment : DialogFragmentBase() {
    override fun getDialogTitle(): String {
        return getString(R.string.homepage_add_card_layouts_title)
    }

    /**
     * Each getter builds a new LayoutsAddCardGroup instead of sharing one instance.
     */
    override fun getTopAddCardListInfo(): AddCardListInfo {
        return LayoutsAddCardGroup().topListInfo
    }

    override fun getBottomAddCardListInfo() : AddCardListInfo {
        return LayoutsAddCardGroup().bottomListInfo
    }

    companion object {
        fun newInstance(): DialogFragmentBase {
            return LayoutsDialogFragment()
        }
    }
}
