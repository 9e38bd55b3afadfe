package com.solvolio.commonlogos

/**
 * How CommonUrlUtility.handleUri opens a web link.
 */
enum class CommonUrlOptions {
    /** In the device's browser rather than in the app. */
    OPEN_IN_EXTERNAL_BROWSER
}
