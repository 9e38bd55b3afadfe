/*
 * Navigation state for reading-plan panels. The screen is stored as an enum name.
 */
package com.solvolio.commonlogos.readingplan.view

import com.solvolio.commonlogos.reading.ReadingPanelArguments

data class ReadingPlanFeatureArguments(
    val screen: String,
    val readingPlanId: String?,
    val readingPlanTitle: String?,
    val sessionIndex: Int,
    val readingIndex: Int
) : ReadingPanelArguments() {

    /**
     * Parsed at construction and throws if screen does not match a ReadingPlanScreenType name.
     */
    val screenType = ReadingPlanScreenType.valueOf(screen)
}
