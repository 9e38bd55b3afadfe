package com.solvolio.commonlogos.homepage.addcard.model

/**
 * A row of the section settings dialog: a section's title, whether it is shown, and the toggle.
 */
interface IAddSectionRow {
    val title: String
    val isActive: Boolean

    fun action()
}
