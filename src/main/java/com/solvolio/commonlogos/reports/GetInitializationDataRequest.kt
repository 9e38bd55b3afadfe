/*
 * Request data listing available locales and supported section kinds for initialization.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class GetInitializationDataRequest(
    val availableLocales: List<String>,
    val supportedSectionKinds: List<String>
)
