package com.solvolio.commonlogos.guides.guidekey

class TopicGuideKeyManager : GuideKeyManager {

    companion object {
        /**
         * This is a var, so other code can reassign the default topic at runtime.
         */
        var DEFAULT_TOPIC_REFERENCE = "bk.%love"
        private val PREFERENCE_GUIDE_KEY = "TopicGuideKey"
    }

    // String used to store the guide key in the shared preferences.
    override fun getGuideKeyPreferenceName(): String {
        return PREFERENCE_GUIDE_KEY
    }
}
