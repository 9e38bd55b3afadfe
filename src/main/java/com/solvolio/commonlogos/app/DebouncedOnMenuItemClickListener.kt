package com.solvolio.commonlogos.app

import android.os.SystemClock
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

/**
 * Passes a menu item click on only if the last one passed on was at least [intervalMillis] ago; a click
 * dropped that way still counts as handled.
 */
class DebouncedOnMenuItemClickListener(
    private val intervalMillis: Long = 1000,
    private val onClick: (MenuItem) -> Boolean
) : Toolbar.OnMenuItemClickListener {

    private var lastClickTime = 0L

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMillis)
            return true
        lastClickTime = now
        return onClick(item)
    }
}
