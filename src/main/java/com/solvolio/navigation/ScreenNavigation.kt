/*
 * Builds one navigation request to a screen through chained setters that each return the same
 * object, then go() hands it and its history to the dispatcher.
 */
package com.solvolio.navigation

import com.solvolio.utility.RunnableOfT

class ScreenNavigation(
    private val dispatcher: ScreenDispatcher,
    private val history: ScreenHistory,
    val screen: Screen,
    var addToHistory: Boolean = true,
    var animate: Boolean = true
) {
    /**
     * Defaults to a no-op, so a result sent to a request made without forResult is dropped.
     */
    var onResult: (Any) -> Unit = {}

    fun excludeFromHistory(): ScreenNavigation {
        addToHistory = false
        return this
    }

    fun animate(shouldAnimate: Boolean): ScreenNavigation {
        animate = shouldAnimate
        return this
    }

    fun forResult(onResult: (Any) -> Unit): ScreenNavigation {
        this.onResult = onResult
        return this
    }

    fun forResult(t: RunnableOfT<Any>): ScreenNavigation {
        this.onResult = { result: Any -> t.run(result) }
        return this
    }

    fun go() {
        dispatcher.go(this, history)
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hash use only screen, so requests for the same screen with different flags
        // or callbacks are equal.
        return (other as? ScreenNavigation)?.let { screen == it.screen } ?: false
    }

    override fun hashCode(): Int {
        return screen.hashCode()
    }
}
