package com.solvolio.commonlogos.resourcedisplay

/**
 * Wraps a list of responses so they can be passed as one value.
 */
data class ResourceNotificationResponses(val responseList: List<ResourceNotificationResponse>)
