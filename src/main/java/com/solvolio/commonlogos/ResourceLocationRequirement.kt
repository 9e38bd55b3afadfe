package com.solvolio.commonlogos

/**
 * Whether a navigation fails when the requested location can't be reached, or may fall back.
 */
enum class ResourceLocationRequirement {
    REQUIRED,
    OPTIONAL
}
