package com.solvolio.commonlogos

import com.solvolio.utility.android.ApplicationUtility

/**
 * Robolectric uses this in place of OurApp (its "Test" prefix rule). It builds a new application for
 * each test while static state stays, so ApplicationUtility and the services that LogosServices keeps
 * for the old application are cleared before OurApp sets up again. The settings model is made for the new
 * application at once, under the services' lock: an earlier test's work still running would otherwise make it anew
 * from its old context, and this test's settings (the server's address) would not reach it.
 */
class TestOurApp : OurApp() {
    override fun onCreate() {
        ApplicationUtility::class.java.getDeclaredField("s_app").apply { isAccessible = true }.set(null, null)
        synchronized(LogosServices) {
            for (field in LogosServices::class.java.declaredFields) {
                if (!java.lang.reflect.Modifier.isFinal(field.modifiers) && !field.type.isPrimitive) {
                    field.isAccessible = true
                    field.set(LogosServices, null)
                }
            }
            LogosServices.getSettingsModel(this)
        }
        super.onCreate()
    }
}
