package com.solvolio.commonlogos.passagelists.viewinterface

import com.solvolio.commonlogos.passagelists.model.PassageData

/**
 * Receives clicks, long presses and checkbox clicks on items in the passage list.
 */
interface IPassageListItemClickListener {
    fun onPassageClicked(passageData: PassageData)

    /**
     * Default no-ops, so implementers override only the gestures they handle; isInSelect defaults
     * to false.
     */
    fun onPassageLongClicked(passageData: PassageData) {
    }

    fun onCheckboxClicked(passageData: PassageData, numSelected: Int) {
    }

    fun isInSelect(): Boolean = false

    fun isCompact(): Boolean
}
