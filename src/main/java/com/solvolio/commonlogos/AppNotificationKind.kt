package com.solvolio.commonlogos

/**
 * What an app notification tells about.
 */
enum class AppNotificationKind {
    DevelopmentToolsActivationChanged
}
