package com.solvolio.commonlogos.app

import com.solvolio.architecture.Subscription

/**
 * Implemented by the activity: passes back button presses to its listeners until their
 * subscription is ended.
 */
interface IBackButtonHandler {
    fun addBackButtonListener(listener: IBackButtonListener): Subscription
}
