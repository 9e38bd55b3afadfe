/*
 * Initialization data holding the chosen locale, culture, collapsed sections and dark theme flag,
 * which are always required, while every nullable field defaults to null when not supplied.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ApplicationFamily
import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class GetInitializationDataResponse(
    val bestLocale: String,
    val collapsedSections: List<String>,
    val useDarkTheme: Boolean,
    val useAudioPlayer: Boolean? = null,
    val excludedSections: List<String>? = null,
    val culture: String,
    val applicationFamily: ApplicationFamily? = null,
    val showSectionHeaderKebab: Boolean? = null,
    val supportsPassagesInBible: Boolean? = null,
    val supportsSaveAsPassageList: Boolean? = null
)
