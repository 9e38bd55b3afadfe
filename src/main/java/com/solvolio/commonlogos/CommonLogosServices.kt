package com.solvolio.commonlogos

import com.solvolio.utility.android.ApplicationUtility

/**
 * Service locator for the app-wide models. Each is made on first use.
 */
object CommonLogosServices {
    private val productConfigurationInstance: ProductConfiguration by lazy {
        ProductConfiguration(ApplicationUtility.getApplicationContext())
    }
    private val appModelInstance: AppModel by lazy { AppModel() }
    private val accountManagerSettingsInstance: AccountManagerSettings by lazy { AccountManagerSettings() }
    private val appRatingManagerInstance: AppRatingManager by lazy {
        AppRatingManager(ApplicationUtility.getApplicationContext())
    }

    @JvmStatic
    fun getProductConfiguration(): ProductConfiguration = productConfigurationInstance

    val productConfiguration: ProductConfiguration
        @JvmName("productConfiguration") get() = productConfigurationInstance

    @JvmStatic
    fun getAppModel(): AppModel = appModelInstance

    @JvmStatic
    fun getAccountManagerSettings(): AccountManagerSettings = accountManagerSettingsInstance

    @JvmStatic
    fun getAppRatingManager(): AppRatingManager = appRatingManagerInstance
}
