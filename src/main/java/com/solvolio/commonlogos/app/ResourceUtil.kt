/*
 * Top-level helpers that read strings, plural text and dimensions through the application context
 * from ApplicationUtility, so callers need no Context of their own. A Boolean extension also turns
 * a flag into a View visibility constant.
 */
package com.solvolio.commonlogos.app

import android.text.SpannedString
import android.view.View

import com.solvolio.commonlogos.onboarding.SpanFormatter
import com.solvolio.utility.android.ApplicationUtility

fun getString(resId: Int): String {
    return ApplicationUtility.getApplicationContext().getString(resId)
}

fun getString(resId: Int, param1: String): String {
    return ApplicationUtility.getApplicationContext().getString(resId, param1)
}

fun getString(resId: Int, param1: Int): String {
    return ApplicationUtility.getApplicationContext().getString(resId, param1)
}

fun getString(resId: Int, param1: String, param2: String): String {
    return ApplicationUtility.getApplicationContext().getString(resId, param1, param2)
}

fun getString(resId: Int, param1: String, param2: String, param3: String): String {
    return ApplicationUtility.getApplicationContext().getString(resId, param1, param2, param3)
}

fun getString(resId: Int, param1: Int, param2: Int): String {
    return ApplicationUtility.getApplicationContext().getString(resId, param1, param2)
}

/**
 * Chooses the plural form for param1, then passes param1 again as the format argument to
 * SpanFormatter.format, so the count that picks the form is also the count shown in the text.
 */
fun getHtmlQuantityText(resId: Int, param1: Int): SpannedString {
    val context = ApplicationUtility.getApplicationContext()
    return SpanFormatter.format(
        context.resources.getQuantityText(resId, param1),
        param1
    )
}

/**
 * Resources.getDimension returns the value in pixels, already scaled for the current display
 * metrics.
 */
fun getDimension(resId: Int): Float {
    val context = ApplicationUtility.getApplicationContext()
    return context.resources.getDimension(resId)
}

/**
 * false maps to GONE rather than INVISIBLE, so a hidden view takes no layout space.
 */
fun Boolean.getVisible(): Int = if (this) View.VISIBLE else View.GONE
