package com.lansavio.sermonsapi.models

/**
 * Theme of the presenter content; DARK is requested in low light.
 */
enum class SermonPresenterThemeKind {
    LIGHT,
    DARK
}
