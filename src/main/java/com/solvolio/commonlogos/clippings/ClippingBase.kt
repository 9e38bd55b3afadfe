package com.solvolio.commonlogos.clippings

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

/**
 * One clipping of a clippings document: where it was taken from, when, and its title, content and notes as rich-text XML.
 */
class ClippingBase(
    val clippingId: Long,
    val resourceId: String,
    val startPosition: String,
    val createdAtDate: String,
    val tags: List<String>,
    private val richTextTitle: String,
    private val richTextContent: String,
    private val richTextNotes: String
) {
    fun serializeRichTextTitle(): String = richTextTitle

    fun serializeRichTextContent(): String = richTextContent

    fun serializeRichTextNotes(): String = richTextNotes

    companion object {
        /**
         * The resource's custom title, else its title, else the resource id.
         */
        @JvmStatic
        fun getResourceBestTitle(resourceId: String): String {
            val info = CommonLogosServices.getLibraryCatalog()
                .getResourceInfo(resourceId, ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE))
            return info?.customTitle ?: info?.title ?: resourceId
        }

        /**
         * Whether the resource is in the user's library (so the clipping can open it).
         */
        @JvmStatic
        fun isValidResource(resourceId: String): Boolean =
            CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, ResourceFieldSet(ResourceField.TITLE)) != null
    }
}
