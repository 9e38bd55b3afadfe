package com.solvolio.commonlogos.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Feature switches served by Firebase Remote Config; until a fetched value is active, each has the
 * in-app default below.
 */
object OurFirebaseRemoteConfig {
    private const val INLINE_SEARCH_ENABLED = "inline_search_enabled"
    private const val FACTBOOK_WORDLOOKUP_ENABLED = "factbook_wordlookup_enabled"

    private val remoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance().apply {
            setDefaultsAsync(
                mapOf<String, Any>(
                    INLINE_SEARCH_ENABLED to true,
                    FACTBOOK_WORDLOOKUP_ENABLED to true
                )
            )
        }
    }

    @JvmStatic
    fun isInlineSearchEnabled(): Boolean = remoteConfig.getBoolean(INLINE_SEARCH_ENABLED)

    @JvmStatic
    fun isFactbookWordlookupEnabled(): Boolean = remoteConfig.getBoolean(FACTBOOK_WORDLOOKUP_ENABLED)
}
