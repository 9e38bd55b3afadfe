package com.solvolio.commonlogos.app

/**
 * Gets the back button presses; each method returns true when it consumed the press.
 */
interface IBackButtonListener {
    fun onBackPressed(): Boolean

    fun onBackLongPressed(): Boolean
}
