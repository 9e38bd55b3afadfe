package com.solvolio.digitallibrary

import com.solvolio.commonlogos.CommonLogosServices

/**
 * The user's read-later list: the resources carrying the read-later tag among their user tags in the
 * library catalog.
 */
object ReadLaterHelper {
    @JvmStatic
    val readLaterName: String = "Read Later"

    /**
     * Tags the resources not tagged yet; the number tagged.
     */
    fun addToReadLater(resourceIds: List<String>): Int = resourceIds.count { addToReadLater(it) }

    /**
     * False when the resource is already on the list or is not in the catalog.
     */
    fun addToReadLater(resourceId: String): Boolean {
        val catalog = CommonLogosServices.getLibraryCatalog()
        val userTags = catalog.getUserTags(resourceId)
        if (readLaterName in userTags) {
            return false
        }
        return catalog.trySetUserTags(resourceId, userTags + readLaterName)
    }

    fun removeFromReadLater(resourceIds: List<String>) {
        resourceIds.forEach { removeFromReadLater(it) }
    }

    fun removeFromReadLater(resourceId: String) {
        val catalog = CommonLogosServices.getLibraryCatalog()
        val userTags = catalog.getUserTags(resourceId)
        if (readLaterName in userTags) {
            catalog.trySetUserTags(resourceId, userTags - readLaterName)
        }
    }
}
