package com.solvolio.commonlogos

import com.solvolio.richtext.RichTextSerializer
import com.solvolio.utility.android.ApplicationUtility

/**
 * Reads and writes the rich text of resources, with the app's data types for its references.
 */
object ResourceRichTextUtility {
    private val serializer: RichTextSerializer by lazy {
        RichTextSerializer(LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()))
    }

    val defaultResourceSerializer: RichTextSerializer
        @JvmName("defaultResourceSerializerValue")
        get() = serializer

    @JvmStatic
    fun getDefaultResourceSerializer(): RichTextSerializer = serializer
}
