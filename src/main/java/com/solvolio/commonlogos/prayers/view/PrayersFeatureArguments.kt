/*
 * Holds the navigation arguments for the prayers screen as ReadingPanelArguments.
 */
package com.solvolio.commonlogos.prayers.view

import com.solvolio.commonlogos.reading.ReadingPanelArguments

data class PrayersFeatureArguments(
    val screen : String,
    val id : String?,
    val parentId : String?,
    val navigatedFromId : String?
) : ReadingPanelArguments()
