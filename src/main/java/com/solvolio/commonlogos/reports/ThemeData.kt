/*
 * Carries a single flag saying whether the dark theme should be used.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ThemeData(
    val useDarkTheme: Boolean
)
