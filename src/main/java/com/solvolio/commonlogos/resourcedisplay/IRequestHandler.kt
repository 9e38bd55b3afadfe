package com.solvolio.commonlogos.resourcedisplay

/**
 * A worksheet section's fragment that takes reading requests.
 */
interface IRequestHandler {
    fun makePendingRequest(arguments: ReadingFeatureArguments)
}
