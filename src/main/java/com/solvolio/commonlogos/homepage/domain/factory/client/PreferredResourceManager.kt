/*
 * Picks one resource to show for a commentary or study Bible type. getPreferredResource fetches
 * the prioritized id list from PreferredResourceListManager and loads the matching infos from the
 * library catalog. It returns the first info whose reference supersets intersect the reader's last
 * Bible position. If none matches, getNextBestResource supplies a fallback. The last position
 * comes from opening the given Bible resource under a SinaiLock and mapping its saved position
 * bytes to milestones. The catalog and the preferences manager are fetched once, when the object
 * is first used.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import android.util.Log

import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IPreferencesManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility

import java.util.EnumSet

object PreferredResourceManager {

    private const val LOG_TAG = "PreferredResourceManager"

    private val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val preferencesManager: IPreferencesManager = LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())
    /**
     * REFERENCE_SUPERSETS is the field read by the last-position match in
     * resourceContainsBibleReference.
     */
    private val RESOURCE_FIELD_SET = ResourceFieldSet(
        ResourceField.RESOURCE_ID,
        ResourceField.TITLE,
        ResourceField.CUSTOM_TITLE,
        ResourceField.VERSION,
        ResourceField.REFERENCE_SUPERSETS
    )


    /**
     * Fetch and return the best resource info for the given resourceType.
     * The first prioritized resource info containing the last known Bible position in the reader is returned.
     * Otherwise, if any prioritized resource info is available, the most recently used resource,
     * default resource or first resource of the type will be returned in that order.
     */
    fun getPreferredResource(
        preferredBibleResourceId: String,
        resourceType: CommonResourceType
    ): IResourceInfo? {
        // This call can reach the network, so it must run off the main thread; an empty id list
        // still goes to the catalog query.
        val resourceIds = PreferredResourceListManager.getPrioritizedResources(resourceType)
        // Every download state is included, so resources that are not downloaded are candidates as
        // well.
        val allDownloadStates: EnumSet<DownloadState> = EnumSet.allOf(DownloadState::class.java)
        val preferredResourceInfos = libraryCatalog.getResourceInfos(
            allDownloadStates, false, null, resourceIds, RESOURCE_FIELD_SET
        )
        // Null when the Bible cannot be opened, is not local, has no saved position, or has no
        // Bible milestone at that position; matching is then skipped.
        val lastPosition = getLastPosition(preferredBibleResourceId)
        if (lastPosition != null) {
            // The order of the preferred list decides ties, so the first matching info wins.
            firstResourceContainingBibleReference(preferredResourceInfos, lastPosition)?.let {
                return it
            }
        }
        return getNextBestResource(preferredResourceInfos, resourceType)
    }

    fun getLastPosition(bibleResourceId: String): IBibleReference? {
        // use releases the lock on this resource id even if opening or reading throws.
        return SinaiLock.lock(bibleResourceId).use {
            LogosServices.getOpenResourceHelper()
                .openResource(bibleResourceId, true)
                ?.let { bibleResource ->
                    if (bibleResource.isLocal()) {
                        // The saved position is raw bytes; the local milestone index turns them
                        // into milestones, and the first Bible reference among those is used.
                        preferencesManager.getLastPosition(bibleResource)
                            ?.let { lastPositionBytes ->
                                bibleResource.getLocalMilestoneIndex()?.let { milestoneIndex ->
                                    milestoneIndex.getMilestonesAtPosition(lastPositionBytes)
                                        ?.map { milestone -> milestone.reference }
                                        ?.filterIsInstance<IBibleReference>()
                                        ?.firstOrNull()
                                }
                            }
                    } else {
                        Log.w(
                            LOG_TAG,
                            "Preferred resource is not local so preferred commentary cannot be calculated"
                        )
                        null
                    }
                }
        }
    }

    fun hasValidResource(resourceType: CommonResourceType): Boolean {
        return libraryCatalog.isResourceOfType(resourceType)
    }

    private fun getNextBestResource(
        preferredResourceInfos: List<IResourceInfo>,
        resourceType: CommonResourceType
    ): IResourceInfo? {
        // Only the emptiness of the list matters here, because the fallback below chooses from the
        // whole catalog rather than from this list.
        preferredResourceInfos.firstOrNull() ?: return null

        // Fallback order is the most recently used resource of the type, then the product default
        // from getDefaultResource.
        val mruResourceId: String? = libraryCatalog.getMostRecentlyUsedResource(resourceType)
            ?: getDefaultResource(resourceType)
        // takeIf acts as a plain null check here, so the first catalog resource of the type is the
        // last resort.
        val resourceId = mruResourceId.takeIf { it != null }
            ?: libraryCatalog.getFirstResourceOfType(resourceType)
        return libraryCatalog.getResourceInfo(resourceId, RESOURCE_FIELD_SET)
    }

    /**
     * Only commentary and study Bible have product defaults; any other type gets null and moves on
     * to the first-of-type fallback.
     */
    private fun getDefaultResource(resourceType: CommonResourceType): String? {
        return when (resourceType) {
            CommonResourceType.BibleCommentary -> LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getCommentaryResourceId()
            CommonResourceType.StudyBible -> LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getStudyBibleResourceId()
            else -> null
        }
    }

    private fun firstResourceContainingBibleReference(
        preferredResourceInfos: List<IResourceInfo>,
        bibleReference: IDataTypeReference
    ): IResourceInfo? {
        return preferredResourceInfos.firstOrNull { resourceContainsBibleReference(it, bibleReference) }
    }

    private fun resourceContainsBibleReference(
        resourceInfo: IResourceInfo,
        bibleReference: IDataTypeReference
    ): Boolean {

        val referenceSupersets = resourceInfo.getReferenceSupersets()
        // An info without reference supersets can never match.
        if (referenceSupersets.isEmpty()) return false
        for (reference in referenceSupersets) {
            // Supersets that are not Bible references are skipped, so one intersecting Bible
            // superset is enough for a match.
            if (reference is IBibleReference && reference.intersectsWithConversion(bibleReference)) {
                return true
            }
        }
        return false
    }
}
