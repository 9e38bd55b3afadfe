package com.solvolio.commonlogos.app

/**
 * Where the workspace animation starts from, so the workspace and its editor pick the matching
 * enter and exit animations.
 */
enum class AnimationState {
    FROM_EDITOR,
    FROM_EDITOR_SCROLL,
    FROM_WORKSPACE_ADD,
    FROM_WORKSPACE_SCROLL
}
