/*
 * Immutable record that carries a single resource id string.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LibApiRecord(val resourceId: String)
