package com.solvolio.commonlogos.visualcopy

/**
 * A request to open visual copy for selected text: its resource, the text, the saved reference
 * of the selection (if any) and whether the resource is a Bible.
 */
class VisualCopyFeatureArguments(
    val resourceId: String,
    val text: String,
    val dataTypeReference: String?,
    val isBible: Boolean
)
