package com.solvolio.digitallibrary.utility

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

/**
 * Look-ups in the library catalog.
 */
object LibraryCatalogUtility {
    private val ABBREVIATED_TITLE_FIELDS = ResourceFieldSet(
        ResourceField.RESOURCE_ID,
        ResourceField.TITLE,
        ResourceField.CUSTOM_TITLE,
        ResourceField.ABBREVIATED_TITLE,
        ResourceField.CUSTOM_ABBREVIATED_TITLE
    )

    /**
     * The resource's best abbreviated title, or null when there is no resource or the catalog doesn't know it.
     */
    fun getAbbreviatedResourceTitle(resourceId: String?): String? {
        val info = resourceId?.let { LogosServices.getLibraryCatalog().getResourceInfo(it, ABBREVIATED_TITLE_FIELDS) } ?: return null
        return IResourceInfoUtility.getBestAbbreviatedTitle(info)
    }
}
