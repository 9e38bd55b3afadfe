package com.solvolio.commonlogos.app

/**
 * Implemented by the activity that owns the navigation drawer.
 */
interface IToggleNavigationDrawer {
    fun toggleNavigationDrawer()
}
