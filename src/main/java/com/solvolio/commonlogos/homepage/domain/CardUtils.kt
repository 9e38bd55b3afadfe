/*
 * Helpers for homepage domain code: wrapping a resource id in a ParametersDictionary and resolving
 * string resources without an Activity at hand.
 */
package com.solvolio.commonlogos.homepage.domain

import androidx.annotation.StringRes

import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

/**
 * Builds a new dictionary holding the receiver string under "Id" plus a fixed "Resource" entry.
 */
fun String.asParametersDictionary(): ParametersDictionary {
    return ParametersDictionary().apply {
        put("", "Resource")
        put("Id", this@asParametersDictionary)
    }
}

/**
 * Resolves against the application context, so callers need no Activity.
 */
fun getString(@StringRes resId: Int): String {
    return ApplicationUtility.getApplicationContext().getString(resId)
}
