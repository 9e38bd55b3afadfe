package com.solvolio.commonlogos.guides.guidekey

class GuideWebKeyManager : GuideKeyManager {

    // String used to store the guide key in the shared preferences.
    override fun getGuideKeyPreferenceName(): String {
        return PREFERENCE_GUIDE_KEY
    }

    companion object {
        private const val PREFERENCE_GUIDE_KEY = "GuideWebKey"
    }
}
