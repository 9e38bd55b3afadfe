package com.solvolio.commonlogos.app

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on only if the last one passed on was at least [intervalMillis] ago, so rapid taps act once.
 */
class DebouncedOnClickListener(
    private val intervalMillis: Long = 1000,
    private val onClick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMillis)
            return
        lastClickTime = now
        onClick.invoke(v)
    }
}
