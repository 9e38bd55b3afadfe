package com.solvolio.commonlogos

import android.content.Context
import com.solvolio.digitallibrary.IPreferencesManager
import com.solvolio.digitallibrary.PreferencesManager
import com.solvolio.utility.android.ApplicationUtility

/**
 * Service locator for the settings and the managers kept per app. Each is made on first use,
 * with the application context.
 */
object LogosServices {
    private var settingsModel: SettingsModel? = null
    private var preferencesManager: IPreferencesManager? = null
    private var historyManager: HistoryManager? = null
    private var initializationManager: InitializationManager? = null

    @JvmStatic
    @Synchronized
    fun getSettingsModel(context: Context?): SettingsModel =
        settingsModel ?: SettingsModel(appContext(context)).also { settingsModel = it }

    @JvmStatic
    @Synchronized
    fun getPreferencesManager(context: Context?): IPreferencesManager =
        preferencesManager ?: PreferencesManager(appContext(context)).also { preferencesManager = it }

    @JvmStatic
    @Synchronized
    fun getHistoryManager(context: Context?): HistoryManager =
        historyManager ?: HistoryManager(appContext(context)).also { historyManager = it }

    @JvmStatic
    @Synchronized
    fun getInitializationManager(context: Context?): InitializationManager =
        initializationManager ?: InitializationManager(appContext(context)).also { initializationManager = it }

    @JvmStatic
    fun getProductConfiguration(context: Context?): ISharedProductConfiguration =
        CommonLogosServices.getProductConfiguration()

    private fun appContext(context: Context?): Context =
        context?.applicationContext ?: ApplicationUtility.getApplicationContext()
}
