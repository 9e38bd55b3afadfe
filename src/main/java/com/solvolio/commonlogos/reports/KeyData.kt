/*
 * Bundles a report key and its template string with optional URL-mapper prefixes and
 * feature-support flags as one immutable value.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.solvolio.utility.KeepForProguard

/**
 * Each field after template defaults to null, so a flag can stay unset, which is distinct from
 * false.
 */
@KeepForProguard
data class KeyData(
    val reportKey: ReportKeyDto,
    val template: String,
    val urlMapperBaggageImagePrefix: String? = null,
    val urlMapperExternalImagePrefix: String? = null,
    val urlMapperExternalUrlPrefix: String? = null,
    val urlMapperUseMediaSearchReferences: Boolean? = null,
    val supportsTimeline: Boolean? = null,
    val supportsCounselingTheme: Boolean? = null,
    val supportsBibleSenseLexicon: Boolean? = null,
    val supportsMediaSearch: Boolean? = null)
