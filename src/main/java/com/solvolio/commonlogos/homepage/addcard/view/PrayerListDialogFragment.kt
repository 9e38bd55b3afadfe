/*
 * Supplies the prayer list variant of the add-card dialog: a localized title and the top list from
 * PrayerListAddCardGroup.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.PrayerListAddCardGroup

class PrayerListDialogFragment : DialogFragmentBase() {
    override fun getDialogTitle(): String {
        return getString(R.string.homepage_add_card_prayer_list_title)
    }

    override fun getTopAddCardListInfo(): AddCardListInfo {
        // A new PrayerListAddCardGroup is created on every call.
        return PrayerListAddCardGroup().topListInfo
    }

    /**
     * The Nothing? return type allows only null, so there is no bottom list.
     */
    override fun getBottomAddCardListInfo() : Nothing? {
        return PrayerListAddCardGroup().bottomListInfo
    }

    companion object
    {
        fun newInstance(): DialogFragmentBase {
            return PrayerListDialogFragment()
        }
    }
}
