package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.utility.KeepForProguard

import lansavio.digitallibrarynative.homepage.LectionaryCardModel

/**
 * Data Transfer Object for persisting the values returned from the JNI call generateLectionaryCardModels.
 *
 * The [ids] represent the lectionaries requested. We should return cache only if the cached
 * [ids] matches with the requested [ids].
 * The [models] is the list of valid LectionaryCardModels that were generated for those [ids].
 */
@KeepForProguard
data class LectionaryCacheDto(
    val ids: List<String>,
    val models: List<LectionaryCardModel>,
)
