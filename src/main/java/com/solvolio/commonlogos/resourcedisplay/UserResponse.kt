package com.solvolio.commonlogos.resourcedisplay

/**
 * The user's answer to a prompt to update a resource.
 */
enum class UserResponse {
    UPDATE,
    LATER,
    DONT_UPDATE
}
