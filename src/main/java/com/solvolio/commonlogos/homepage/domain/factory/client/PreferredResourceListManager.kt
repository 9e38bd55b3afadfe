/*
 * Returns ordered lists of resource ids, trying sources in a fixed order: an unexpired cached
 * copy, then the network service when the device is connected, then an expired cached copy, and
 * finally an empty list. Commentary lists use one fixed cache, and every other type shares a
 * second fixed cache. Headword lists use a cache keyed by language and skip the expired-copy step.
 * The service it calls checks that it is on a background thread, so any call that can reach the
 * network must be made off the main thread.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility

object PreferredResourceListManager {
    private val dtoCommentaryCache: DtoCache<ResourceIdListDto> = DtoCache(
        "com.solvolio.commonlogos.homepage.domain.factory.PreferredResourceListManager",
        "PreferredCommentaryList",
        ResourceIdListDto::class.java
    )

    /**
     * Used for every type other than BibleCommentary, not only study Bibles, so all those types
     * share one cached list.
     */
    private val dtoStudyBibleCache: DtoCache<ResourceIdListDto> = DtoCache(
        "com.solvolio.commonlogos.homepage.domain.factory.PreferredResourceListManager",
        "PreferredStudyBibleList",
        ResourceIdListDto::class.java
    )

    fun getPrioritizedResources(resourceType: CommonResourceType): List<String> {
        if (resourceType == CommonResourceType.BibleCommentary) {
            // A fresh cached copy is returned without checking connectivity or calling the
            // service.
            dtoCommentaryCache.unexpiredCachedDto?.let { cachedResourceIds ->
                return cachedResourceIds.resourceIds
            }

            // Only a non-empty reply is saved and returned; a null or empty reply falls through to
            // the expired copy.
            if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
                PreferredResourceListService()
                    .getPrioritizedResources(resourceType)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { prioritizedResources ->
                        dtoCommentaryCache.saveToCache(ResourceIdListDto(prioritizedResources))
                        return prioritizedResources
                    }
            }

            // A stale list is still returned when the device is offline or the service gives
            // nothing usable.
            dtoCommentaryCache.expiredCachedDto?.let { cachedResourceIds ->
                return cachedResourceIds.resourceIds
            }
        } else {
            dtoStudyBibleCache.unexpiredCachedDto?.let { cachedResourceIds ->
                return cachedResourceIds.resourceIds
            }

            if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
                PreferredResourceListService()
                    .getPrioritizedResources(resourceType)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { prioritizedResources ->
                        dtoStudyBibleCache.saveToCache(ResourceIdListDto(prioritizedResources))
                        return prioritizedResources
                    }
            }

            dtoStudyBibleCache.expiredCachedDto?.let { cachedResourceIds ->
                return cachedResourceIds.resourceIds
            }
        }

        // Reached only when the service gave nothing usable and no cached copy exists at all.
        return emptyList()
    }

    fun getPrioritizedResourcesForHeadWord(language: String): List<String> {
        // For example, language "en" gives the key PrioritizedHeadwordResources_en, so each
        // language has its own cache entry.
        val key = "PrioritizedHeadwordResources_%s".format(language)
        // Built on each call rather than held as a field, because the key depends on the language.
        val dtoPrioritizedResourcesHeadword = DtoCache<ResourceIdListDto>(
            "com.solvolio.commonlogos.homepage.domain.factory.PreferredResourceListManager",
            key,
            ResourceIdListDto::class.java
        )

        dtoPrioritizedResourcesHeadword.unexpiredCachedDto?.let { cachedResourceIds ->
            return cachedResourceIds.resourceIds
        }

        // Unlike the lists above, an empty reply is saved and returned here, and there is no
        // expired-copy fallback.
        if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            PreferredResourceListService()
                .getPrioritizedResourcesForHeadWord(language)
                ?.let { prioritizedResources ->
                    dtoPrioritizedResourcesHeadword.saveToCache(ResourceIdListDto(prioritizedResources))
                    return prioritizedResources
                }
        }

        // Returned when offline or when the service returns null, even if an expired copy exists.
        return emptyList()
    }
}
