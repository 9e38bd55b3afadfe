/*
 * Gathers view options: auto-publish settings, passage options, saved styles and several display
 * toggles.
 */
package com.lansavio.sermonsapi.models

internal data class SermonViewSettingsDto(
    val autoPublish: AutoPublishSettingsDto? = null,
    val checkSpelling: Boolean? = null,
    val passageOptions: SermonDocumentPassageOptionsDto? = null,
    val savedStyles: List<SermonDocumentSavedStyleDto>? = null,
    val showHighlighting: Boolean? = null,
    val showOutline: Boolean? = null,
    val showRightSidebar: Boolean? = null,
    val showSlides: Boolean? = null,
)
