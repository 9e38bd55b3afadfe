/*
 * Holds the mutable state of one visual-copy selection: the chosen media item, the selected text,
 * the references, the Bible flag, the resource id, the layout, and the text entered per
 * smart-media field.
 */
package com.solvolio.commonlogos.visualcopy.model

import com.lansavio.visualcopyapi.v1.models.Layout
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldEnums

class VisualCopyData(
    id: String?,
    selectedText: String?,
    serialRef: String?,
    isBible: Boolean
) {
    var mediaItem: MediaItemDto? = null
    var selectedText: String? = null
    var serialRefFromSearch: String? = null
    var isBible = false
    /**
     * Null and empty ids are both stored as null, so readers need test only for null.
     */
    var resourceId: String? = null
        set(value) {
            field = when (value) {
                null, "" -> null
                else -> value
            }
        }

    var serialRef: String? = null
    var aspectRatio: Layout = Layout.default()
    /**
     * Field text is keyed by field name and starts empty.
     */
    var textFieldMap: MutableMap<SmartMediaFieldEnums.Name, String> = mutableMapOf()

    /**
     * Assigning here goes through the resourceId setter, so an empty constructor id is normalized
     * too.
     */
    init {
        this.selectedText = selectedText
        this.serialRef = serialRef
        this.isBible = isBible
        this.resourceId = id
    }
}
