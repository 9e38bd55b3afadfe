package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.homepage.domain.HomepageSection

/**
 * Choosing this row shows a hidden section or hides a shown one.
 */
data class AddHomepageSection(val section: HomepageSection) : IAddSectionRow {
    override val title: String
        get() = section.title()

    override val isActive: Boolean
        get() = section.active

    override fun action() {
        section.active = !section.active
    }
}
