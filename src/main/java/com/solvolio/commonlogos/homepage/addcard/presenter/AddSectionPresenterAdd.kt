/*
 * Runs each section row's action in order, then saves the homepage state once for the whole batch.
 */
package com.solvolio.commonlogos.homepage.addcard.presenter

import com.solvolio.commonlogos.homepage.addcard.model.IAddSectionRow
import com.solvolio.commonlogos.homepage.domain.CardRepository

internal suspend fun addSectionRows(toAdd: List<IAddSectionRow>) {
    for (row in toAdd) {
        row.action()
    }
    CardRepository.saveHomepageState()
}
