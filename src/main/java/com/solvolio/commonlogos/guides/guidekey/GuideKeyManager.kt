package com.solvolio.commonlogos.guides.guidekey

/**
 * Names the shared preference under which a guide keeps its last key.
 */
interface GuideKeyManager {
    fun getGuideKeyPreferenceName(): String
}
