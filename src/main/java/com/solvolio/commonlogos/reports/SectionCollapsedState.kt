/*
 * Carries a section name paired with whether that section is collapsed.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class SectionCollapsedState(
    val section: String,
    val isCollapsed: Boolean
)
