/*
 * Hands out one shared instance of each app-wide manager. The @Synchronized getters check a
 * nullable field and create the instance on the first call with appContext, so only the first
 * caller's context matters and later calls return the cached object. The lazy fields do the same
 * without a context. The other getters forward to CommonLogosServices or to another class's own
 * singleton and ignore their context argument.
 */
package com.solvolio.commonlogos

import android.content.Context
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.audio.AudioController
import com.solvolio.commonlogos.audio.IAudioController
import com.solvolio.commonlogos.audio.IReadAlongResourceManager
import com.solvolio.commonlogos.audio.ReadAlongResourceManager
import com.solvolio.commonlogos.resourcedisplay.ReportTypoManager
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.digitallibrary.DataTypeManager
import com.solvolio.digitallibrary.JavaOpenResourceHelper
import com.solvolio.digitallibrary.KeyLinkManager
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.IPreferencesManager
import com.solvolio.digitallibrary.PreferencesManager
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.resourceviewtracking.ResourceViewTrackingManager
import com.solvolio.documents.contracts.highlighting.HighlightingManager
import com.solvolio.documents.contracts.notes.INotesManager
import com.solvolio.notestool.NotesToolManager
import com.solvolio.utility.android.ApplicationUtility

/**
 * Service locator for the settings and the managers kept per app. Each is made on first use,
 * with the application context.
 */
object LogosServices {
    /**
     * Each stays null until its getter first runs and is set under the object's lock, so no two
     * instances are made.
     */
    private var settingsModel: SettingsModel? = null
    private var preferencesManager: IPreferencesManager? = null
    private var historyManager: HistoryManager? = null
    private var inAppPurchasingManager: InAppPurchasing? = null
    private var initializationManager: InitializationManager? = null
    private var keyLinkManager: KeyLinkManager? = null
    private var dataTypeManager: IDataTypeManager? = null
    private var resourceViewTrackingManager: ResourceViewTrackingManager? = null
    private var resourceDownloadNotificationManager: ResourceDownloadNotificationManager? = null
    private var resourceUsesManager: ResourceUsesManager? = null
    /**
     * Kotlin's lazy synchronizes by default, so each is built once even when first calls come at
     * the same time.
     */
    private val reportTypoManager by lazy { ReportTypoManager() }
    private val shareManager by lazy { ShareManager() }

    /**
     * Example: a first call from an activity builds the SettingsModel with that activity's
     * application context. A later call from a service gets the same object, whatever context it
     * passes.
     */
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
    @Synchronized
    fun getKeyLinkManager(context: Context?): KeyLinkManager =
        keyLinkManager ?: KeyLinkManager(appContext(context)).also { keyLinkManager = it }

    /**
     * DataTypeManager takes no context, so the argument is unused.
     */
    @JvmStatic
    @Synchronized
    fun getDataTypeManager(context: Context?): IDataTypeManager =
        dataTypeManager ?: DataTypeManager().also { dataTypeManager = it }

    /**
     * Not cached here: each call asks CommonLogosServices, and the context is unused.
     */
    @JvmStatic
    fun getReadingPlanManager(context: Context?): ReadingPlanManager = CommonLogosServices.getReadingPlanManager()

    @JvmStatic
    fun getOpenResourceHelper(): JavaOpenResourceHelper = CommonLogosServices.getOpenResourceHelper()

    /**
     * The property getter would compile to getOpenResourceHelper and clash with the function
     * above, so JvmName gives it a distinct JVM name.
     */
    val openResourceHelper: JavaOpenResourceHelper
        @JvmName("openResourceHelper") get() = CommonLogosServices.getOpenResourceHelper()

    /**
     * JvmOverloads adds a no-argument form for Java; the context is unused either way.
     */
    @JvmStatic
    @JvmOverloads
    fun getLibraryCatalog(context: Context? = null): ILibraryCatalog = CommonLogosServices.getLibraryCatalog()

    /**
     * Renamed for the same clash as openResourceHelper, here with getLibraryCatalog.
     */
    val libraryCatalog: ILibraryCatalog
        @JvmName("libraryCatalog") get() = CommonLogosServices.getLibraryCatalog()

    @JvmStatic
    fun getProductConfiguration(context: Context?): ISharedProductConfiguration =
        CommonLogosServices.getProductConfiguration()

    /**
     * The manager starts its billing connection when constructed, so the first call here begins
     * connecting. Because setup finishes through a callback, allowInAppPurchasing reports false
     * until that callback arrives.
     */
    @JvmStatic
    @Synchronized
    fun getInAppPurchasingManager(context: Context?): InAppPurchasing =
        inAppPurchasingManager ?: InAppPurchasingManager(appContext(context)).also { inAppPurchasingManager = it }

    /**
     * These return another class's own singleton; the context argument is unused.
     */
    @JvmStatic
    fun getAccountManager(context: Context?): OurAccountManager = OurAccountManager.getInstance()

    @JvmStatic
    @Synchronized
    fun getResourceViewTrackingManager(context: Context?): ResourceViewTrackingManager =
        resourceViewTrackingManager ?: ResourceViewTrackingManager(appContext(context)).also { resourceViewTrackingManager = it }

    @JvmStatic
    @Synchronized
    fun getResourceDownloadNotificationManager(context: Context?): ResourceDownloadNotificationManager =
        resourceDownloadNotificationManager ?: ResourceDownloadNotificationManager(appContext(context))
            .also { resourceDownloadNotificationManager = it }

    @JvmStatic
    @Synchronized
    fun getResourceUsesManager(context: Context?): ResourceUsesManager =
        resourceUsesManager ?: ResourceUsesManager(appContext(context)).also { resourceUsesManager = it }

    @JvmStatic
    fun getReportTypoManager(context: Context?): ReportTypoManager = reportTypoManager

    @JvmStatic
    fun getShareManager(context: Context?): ShareManager = shareManager

    @JvmStatic
    fun getHighlightingManager(context: Context?): HighlightingManager = HighlightingManager.getInstance()

    @JvmStatic
    fun getNotesToolManager(): INotesManager = NotesToolManager.instance

    @JvmStatic
    fun getAudioController(context: Context?): IAudioController = AudioController.getInstance()

    @JvmStatic
    fun getReadAlongResourceManager(context: Context?): IReadAlongResourceManager = ReadAlongResourceManager.getInstance()

    private val viewMediaManager: IViewMediaManager by lazy { ViewMediaManager() }

    /**
     * Declared nullable, but the lazy value is never null.
     */
    @JvmStatic
    fun getViewMediaManager(context: Context?): IViewMediaManager? = viewMediaManager

    /**
     * Cached managers hold the application context rather than an activity. A null context falls
     * back to the app-wide one from ApplicationUtility.
     */
    private fun appContext(context: Context?): Context =
        context?.applicationContext ?: ApplicationUtility.getApplicationContext()
}
