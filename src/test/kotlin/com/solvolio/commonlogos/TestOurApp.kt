package com.solvolio.commonlogos

import com.solvolio.utility.android.ApplicationUtility

/**
 * Robolectric uses this in place of OurApp (its "Test" prefix rule). It builds a new application for
 * each test while static state stays, so ApplicationUtility is cleared before OurApp sets it up again.
 */
class TestOurApp : OurApp() {
    override fun onCreate() {
        ApplicationUtility::class.java.getDeclaredField("s_app").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
