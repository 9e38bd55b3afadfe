/*
 * Holds one instance of each app-wide model, client and cache and hands it out through static
 * getters that Java callers reach without going through INSTANCE; a few are also exposed as Kotlin
 * properties. The instances built with the application context get it from ApplicationUtility, so
 * that context must be available before the first getter call for any of those. The workspace
 * manager is a Kotlin object that is returned as it is rather than held in a field here.
 */
package com.solvolio.commonlogos

import com.lansavio.homepageprayerlistapi.PrayerListApi
import com.lansavio.notesapi.v1.client.HttpClientNotes
import com.lansavio.notesapi.v1.client.INotesApi
import com.solvolio.commonlogos.documents.DocumentManager
import com.solvolio.commonlogos.documents.DocumentManagerBase
import com.solvolio.dotnet.XamarinApi
import com.solvolio.notestool.INotesToolMilestoneCache
import com.solvolio.notestool.NotesToolMilestoneCache
import com.solvolio.digitallibrary.JavaOpenResourceHelper
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.IWorkspaceManager
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Service locator for the app-wide models. Each is made on first use.
 */
object CommonLogosServices {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls from several threads
     * still build a single instance. A constructor that throws leaves the value unbuilt, and the
     * next call tries again.
     */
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

    /**
     * The getter gets its own JVM name because a plain property getter would have the same JVM
     * signature as getProductConfiguration(). Both return the same instance.
     */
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

    /**
     * Renamed on the JVM for the same reason as productConfiguration: otherwise it would clash
     * with getLibraryCatalog().
     */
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

    /**
     * The object's single instance is returned directly. The JVM creates it when the class is
     * first loaded, not through a lazy field.
     */
    @JvmStatic
    fun getWorkspaceManager(): IWorkspaceManager = WorkspaceManager

    /**
     * Renamed on the JVM so it does not clash with getWorkspaceManager().
     */
    val workspaceManager: IWorkspaceManager
        @JvmName("workspaceManager") get() = WorkspaceManager

    private val notesApiInstance: INotesApi by lazy { HttpClientNotes() }

    @JvmStatic
    fun getNotesApi(): INotesApi = notesApiInstance

    private val notesToolMilestoneCacheInstance: INotesToolMilestoneCache by lazy { NotesToolMilestoneCache() }

    @JvmStatic
    fun getNotesToolMilestoneCache(): INotesToolMilestoneCache = notesToolMilestoneCacheInstance

    /**
     * The field keeps the concrete DocumentManager type, while the getter exposes it only as
     * DocumentManagerBase.
     */
    private val documentManagerInstance: DocumentManager by lazy { DocumentManager(ApplicationUtility.getApplicationContext()) }

    @JvmStatic
    fun getDocumentManager(): DocumentManagerBase = documentManagerInstance

    private val readingPlanManagerInstance: ReadingPlanManager by lazy { ReadingPlanManager() }

    @JvmStatic
    fun getReadingPlanManager(): ReadingPlanManager = readingPlanManagerInstance

    private val notesToolSyncServiceInstance: NotesToolSyncService by lazy {
        NotesToolSyncService(ApplicationUtility.getApplicationContext())
    }

    @JvmStatic
    fun getNotesToolSyncService(): NotesToolSyncService = notesToolSyncServiceInstance

    private val prayerListApiInstance: PrayerListApi by lazy { PrayerListApi() }

    @JvmStatic
    fun getPrayerListApi(): PrayerListApi? = prayerListApiInstance
}
