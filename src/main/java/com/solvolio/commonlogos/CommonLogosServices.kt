package com.solvolio.commonlogos

import com.solvolio.dotnet.XamarinApi
import com.solvolio.digitallibrary.JavaOpenResourceHelper
import com.solvolio.digitallibrary.LibraryCatalog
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

    private val libraryCatalogInstance: LibraryCatalog by lazy { LibraryCatalog(ApplicationUtility.getApplicationContext()) }

    @JvmStatic
    fun getLibraryCatalog(): LibraryCatalog = libraryCatalogInstance

    val libraryCatalog: LibraryCatalog
        @JvmName("libraryCatalog") get() = libraryCatalogInstance

    private val openResourceHelperInstance: JavaOpenResourceHelper by lazy { JavaOpenResourceHelper() }

    @JvmStatic
    fun getOpenResourceHelper(): JavaOpenResourceHelper = openResourceHelperInstance

    private val xamarinApiInstance: XamarinApi by lazy { XamarinApi() }

    @JvmStatic
    fun getXamarinApi(): XamarinApi = xamarinApiInstance

    private val syncManagerInstance: SyncManager by lazy { SyncManager(ApplicationUtility.getApplicationContext()) }

    @JvmStatic
    fun getSyncManager(): SyncManager = syncManagerInstance
}
