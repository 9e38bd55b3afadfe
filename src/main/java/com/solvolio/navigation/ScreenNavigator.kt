/*
 * Creates navigation requests that share this navigator's dispatcher and history, passes back
 * navigation to the dispatcher, and passes results to the current history entry's callback.
 */
package com.solvolio.navigation

import android.annotation.SuppressLint
import android.content.Context

class ScreenNavigator constructor(
    private var dispatcher: ScreenDispatcher,
    private var history: ScreenHistory
) : IScreenNavigator {
    fun buildNavigation(screen: Screen): ScreenNavigation {
        return ScreenNavigation(dispatcher, history, screen)
    }

    override fun goBack(): Boolean {
        return dispatcher.goBack(history)
    }

    override fun goBackWithResult(result: Any) {
        // With no current history entry, the result is silently dropped.
        val onResult = history.current?.onResult ?: return
        onResult.invoke(result)
    }

    companion object {
        @JvmStatic
        @SuppressLint("WrongConstant")
        fun get(context: Context?): ScreenNavigator? {
            val service =
                context?.getSystemService("ScreenNavigator")
            // Gives null for a null context or a service of another type.
            return if (service is ScreenNavigator) {
                service
            } else null
        }
    }
}
