/*
 * Hosts the reader's main screen. It builds its own screen dispatcher, history stack, navigator,
 * workspace control service and swipe-drag selection, and hands them out by string key through
 * getSystemService. Drawer picks go through selectDrawerFeature, which handles each one in one of
 * four ways: it pushes a screen, adds a worksheet through WorkspaceManager, runs an app command,
 * or starts an outside intent. Picker screens are opened with excludeFromHistory and forResult,
 * and they call goBack before acting on the value they return. Instance state is saved and
 * restored in a fixed order: control service, history, then dispatcher.
 */
package com.solvolio.commonlogos.app

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.solvolio.architecture.keyboard.KeyboardHeightProvider
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.StoreActivity
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.guides.GuideWebPageCache
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.SwipeDragSelection
import com.solvolio.commonlogos.sermons.view.SermonPresenterScreen
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.DequeScreenHistory
import com.solvolio.navigation.ExegeticalGuideAppCommand
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.FragmentScreenDispatcher
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.navigation.PassageGuideAppCommand
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.Screen
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.navigation.TextComparisonAppCommand
import com.solvolio.navigation.TopicGuideAppCommand
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.AudioLibraryScreen
import com.solvolio.workspace.CommunityNotesScreen
import com.solvolio.workspace.CoursesScreen
import com.solvolio.workspace.DevelopmentToolsScreen
import com.solvolio.workspace.DocumentsScreen
import com.solvolio.workspace.FavoritesScreen
import com.solvolio.workspace.HelpScreen
import com.solvolio.workspace.HistoryScreen
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.PreferredBibleScreen
import com.solvolio.workspace.PresentationsScreen
import com.solvolio.workspace.ReadLaterScreen
import com.solvolio.workspace.ReferenceScannerScreen
import com.solvolio.workspace.VisualCopyScreen
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceScreen
import com.solvolio.workspace.WorkspaceSnapshotManager
import com.solvolio.workspace.model.WorkspaceManager

class ReaderSuiteMainActivity : MainActivity() {

    /**
     * Places fragment screens into the main content container and into the areas above and below
     * it. The three view ids come from the activity's layout.
     */
    private var screenDispatcher: FragmentScreenDispatcher = FragmentScreenDispatcher(this, R.id.content, R.id.aboveContent, R.id.belowContent)

    /**
     * The back stack of screens, shared with the navigator. It is written to and read from the
     * instance-state Bundle together with the dispatcher.
     */
    private val screenHistory: DequeScreenHistory = DequeScreenHistory()

    /**
     * Property initializers run in declaration order, so the dispatcher and the history already
     * exist when this navigator is built from them.
     */
    private val screenNavigator: ScreenNavigator = ScreenNavigator(screenDispatcher, screenHistory)

    /**
     * One control service per activity instance. It is exposed through getSystemService and kept
     * across recreation through the saved Bundle.
     */
    private val controlService: WorkspaceControlService = WorkspaceControlService()

    private val swipeDragSelection: SwipeDragSelection = SwipeDragSelection()

    /**
     * Only these three exact keys return the activity's own objects. Any other name falls through
     * to the platform's normal system services.
     */
    override fun getSystemService(name: String): Any? = when(name) {
        "ScreenNavigator" -> screenNavigator
        "WorkspaceControlService" -> controlService
        "SwipeDragSelection" -> swipeDragSelection
        else -> super.getSystemService(name)
    }

    /**
     * The first run opens the workspace screen without animation. If the navigator lookup gives
     * null, the safe calls skip navigation and nothing is shown.
     */
    override fun handleFirstRun() {
        val navigator = ScreenNavigator.get(this)
        navigator?.buildNavigation(
                screen = WorkspaceScreen()
        )?.animate(false)?.go()
    }

    /**
     * State is written after super, so the platform's view state is saved first. The history and
     * the dispatcher then add their own entries to the same Bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        WorkspaceControlService.get(this)?.let {
            it.saveState(outState)
        }
        screenHistory.saveState(outState)
        screenDispatcher.saveState(outState)
    }

    /**
     * The history is restored before the dispatcher and is given the dispatcher. The dispatcher
     * then restores its own saved entries from the same Bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        WorkspaceControlService.get(this)?.let {
            it.restoreState(savedInstanceState)
        }

        screenHistory.restoreState(savedInstanceState, screenDispatcher)
        screenDispatcher.restoreState(savedInstanceState)
    }

    override fun onResumeCore() {
        super.onResumeCore()
        // A keyboard height provider is created on every resume, not once per activity.
        KeyboardHeightProvider.createInstanceFor(this)
    }

    /**
     * Workspace snapshots and cached guide pages are cleared each time the activity leaves the
     * foreground.
     */
    override fun onStop() {
        super.onStop()
        WorkspaceSnapshotManager.cleanSnapshots(this)
        GuideWebPageCache.cleanCache()
    }

    /**
     * Returns true once a feature has been handled. Only the else branch logs a warning and
     * returns false. Some branches open nothing and still return true, for example when the
     * network or sign-in check fails.
     */
    override fun selectDrawerFeature(feature: AppFeature): Boolean {
        when(feature) {
            // The web tool opens in an outside viewer only when there is a connection with
            // internet access. Otherwise an alert with a single OK button appears, and that button
            // only dismisses it.
            AppFeature.ATLAS -> {
                if(ConnectivityUtility.isConnectedAndInternet()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.reader.example/tools/atlas?layout=one"))
                    startActivity(intent)
                } else {
                    AlertDialog.Builder(this).apply {
                        setTitle(R.string.network_unavailable_title)
                        setMessage(R.string.network_failed_message)
                        setPositiveButton(R.string.ok, null)
                        create().show()
                    }
                }
            }
            // Same connectivity check and fallback alert as ATLAS, but for the documents web page.
            AppFeature.CANVAS -> {
                if(ConnectivityUtility.isConnectedAndInternet()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.reader.example/documents/canvas?layout=one"))
                    startActivity(intent)
                } else {
                    AlertDialog.Builder(this).apply {
                        setTitle(R.string.network_unavailable_title)
                        setMessage(R.string.network_failed_message)
                        setPositiveButton(R.string.ok, null)
                        create().show()
                    }
                }
            }
            AppFeature.COURSES -> {
                // The course picker is left out of history. When it returns a result, goBack
                // closes it first, and then the result is added as a new worksheet.
                screenNavigator.buildNavigation(
                        screen = CoursesScreen()
                ).excludeFromHistory().forResult { result ->
                    screenNavigator.goBack()
                    // The result must be a String, because the cast throws for any other type.
                    val url = result as String
                    WorkspaceManager.addWorksheet(url)
                }.go()
            }
            AppFeature.AUDIO -> {
                screenNavigator
                        .buildNavigation(AudioLibraryScreen())
                        .excludeFromHistory()
                        .forResult { result ->
                            screenNavigator.goBack()
                            // This cast smart-casts result to String, so the next line can pass it
                            // straight to addWorksheet.
                            result as String
                            WorkspaceManager.addWorksheet(result)
                        }.go()
            }
            AppFeature.CLIPPINGS -> {
                // Opens the shared documents list, filtered to clippings by its kind mode.
                screenNavigator.buildNavigation(DocumentsScreen(DocumentListFragment.KindMode.CLIPPINGS)).go()
            }
            AppFeature.COMMUNITY_NOTES -> {
                screenNavigator.buildNavigation(CommunityNotesScreen()).go()
            }
            AppFeature.DEVELOPER -> {
                // Developer tools are shown but left out of the back history.
                screenNavigator.buildNavigation(DevelopmentToolsScreen())
                        .excludeFromHistory().go()
            }
            AppFeature.EXEGETICAL_GUIDE -> {
                // Guide-type features save a fresh app command to its string form. That string
                // then replaces the current worksheet instead of adding one beside it.
                WorkspaceManager.addWorksheet(
                    ExegeticalGuideAppCommand().save().toString(), replaceCurrent = true)
            }
            AppFeature.FACTBOOK -> {
                // The factbook opens only when showSignInDialog returns false. When it returns
                // true, nothing further happens here.
                if(!showSignInDialog(R.string.reports_feature_title)) {
                    WorkspaceManager.addWorksheet(FactbookAppCommand().save().toString(), replaceCurrent = true)
                }
            }
            AppFeature.FAVORITES -> {
                screenNavigator.buildNavigation(FavoritesScreen()).go()
            }
            // Opens an outside app through openLansavioMobileApp, not an in-app screen.
            AppFeature.GROUPS -> openLansavioMobileApp()
            AppFeature.HELP -> {
                screenNavigator.buildNavigation(HelpScreen()).go()
            }
            AppFeature.HISTORY -> {
                screenNavigator.buildNavigation(HistoryScreen()).go()
            }
            // The library and reading plans share openLibrary and differ only in the starting tab.
            AppFeature.LIBRARY -> openLibrary(LibraryScreen.Tab.LIBRARY)
            AppFeature.NOTES -> {
                if(!showSignInDialog(R.string.notes)) {
                    // Notes open on their main categories screen, passed by the enum's name. The
                    // same sign-in check applies as for the factbook.
                    NotesAppCommand(NotesScreenType.MAIN_CATEGORIES.name, null).execute()
                }
            }
            AppFeature.PASSAGE_GUIDE -> {
                WorkspaceManager.addWorksheet(PassageGuideAppCommand().save().toString(), replaceCurrent = true)
            }
            AppFeature.PASSAGE_LIST -> {
                screenNavigator.buildNavigation(DocumentsScreen(DocumentListFragment.KindMode.PASSAGE_LIST)).go()
            }
            AppFeature.PRAYERS -> {
                if(!showSignInDialog(R.string.prayers_feature_title)) {
                    // Prayers run their app command directly once the sign-in check returns false.
                    PrayersAppCommand().execute()
                }
            }
            // Both preaching modes open the sermon list with an extra true flag. Only an
            // IDocumentInfo result closes the list and opens the presenter for that document's id.
            // Any other result leaves the list on screen.
            AppFeature.PREACHING_MODE, AppFeature.PREACHING_MODE_OPTIONAL -> {
                screenNavigator
                        .buildNavigation(DocumentsScreen(DocumentListFragment.KindMode.SERMON, true))
                        .excludeFromHistory()
                        .forResult { result ->
                    if(result is IDocumentInfo) {
                        screenNavigator.goBack()
                        screenNavigator
                                .buildNavigation(SermonPresenterScreen(result.documentId))
                                .excludeFromHistory()
                                .go()
                    }
                }.go()
            }
            AppFeature.PREFERRED_BIBLE -> {
                screenNavigator.buildNavigation(PreferredBibleScreen()).go()
            }
            AppFeature.PRESENTATIONS -> {
                screenNavigator.buildNavigation(PresentationsScreen()).go()
            }
            AppFeature.READ -> {
                // Reading starts in the preferred Bible.
                val preferredBibleResourceId = LogosServices.getKeyLinkManager(this).preferredBibleResourceId
                // Builds a resource URI from the preferred Bible's id, with the other five parts
                // set to null.
                showRead(ReadingFeatureArguments(LogosResUri.create(preferredBibleResourceId, null, null, null, null, null).uri))
            }
            AppFeature.READ_LATER -> {
                // The library's Read Later list, as the Reading tab opens it.
                screenNavigator.buildNavigation(ReadLaterScreen()).excludeFromHistory().forResult { result ->
                    screenNavigator.goBack()
                    // A Tab result reopens the library on that tab. A String result updates the
                    // open worksheet's section. Any other value is ignored, although the screen
                    // has already been closed.
                    when (result) {
                        is LibraryScreen.Tab -> openLibrary(result)
                        is String -> WorkspaceManager.updateOpenWorksheetSection(result)
                    }
                }.go()
            }
            AppFeature.READING_PLANS -> openLibrary(LibraryScreen.Tab.READING)
            AppFeature.REFERENCE_SCANNER -> {
                screenNavigator.buildNavigation(ReferenceScannerScreen()).excludeFromHistory().go()
            }
            AppFeature.SEARCH -> {
                WorkspaceManager.addWorksheet(SearchAppCommand().save().toString(), replaceCurrent = true)
            }
            AppFeature.SETTINGS -> {
                // Opens the settings activity with the extra "AppSettings" set to true.
                val intent = Intent(this, SettingsActivity::class.java).putExtra("AppSettings", true)
                startActivity(intent)
            }
            AppFeature.SERMONS -> {
                screenNavigator.buildNavigation(DocumentsScreen(DocumentListFragment.KindMode.SERMON)).go()
            }
            AppFeature.STORE -> {
                // Opens the store's home, passing "tab" as its second argument.
                StoreActivity.startStoreActivityHome(this, "tab")
            }
            AppFeature.SYNC_DATA -> {
                // See trySyncData for the connectivity check that runs first.
                trySyncData()
            }
            AppFeature.TEXT_COMPARISON -> {
                WorkspaceManager.addWorksheet(TextComparisonAppCommand().save().toString(), replaceCurrent = true)
            }
            AppFeature.TOPIC_GUIDE -> {
                WorkspaceManager.addWorksheet(TopicGuideAppCommand().save().toString(), replaceCurrent = true)
            }
            // Opens visual copy with no arguments, unlike showVisualCopy, which passes text and a
            // resource.
            AppFeature.VISUAL_COPY -> screenNavigator.buildNavigation(VisualCopyScreen()).go()
            AppFeature.WORD_STUDY_GUIDE -> {
                WorkspaceManager.addWorksheet(BibleWordStudyAppCommand().save().toString(), replaceCurrent = true)
            }
            AppFeature.WORKSPACE -> {
                screenNavigator.buildNavigation(WorkspaceScreen()).go()
            }
            else -> {
                // Features not listed above reach here. Returning false reports that nothing was
                // done.
                Log.w(TAG, "Unhandled feature $feature")
                return false
            }
        }
        return true
    }

    /**
     * A null arguments object does nothing. Otherwise the fields are logged at debug level and
     * passed to VisualCopyScreen in the same order.
     */
    override fun showVisualCopy(arguments: VisualCopyFeatureArguments?) {
        arguments?.let {
            Log.d(TAG, "Showing visual copy with text=${arguments.text}, reference=${arguments.dataTypeReference}, " +
                    "resource=${arguments.resourceId}, isBible=${arguments.isBible}")
            screenNavigator.buildNavigation(
                    screen = VisualCopyScreen(arguments.resourceId, arguments.text, arguments.dataTypeReference, arguments.isBible)
            ).go()
        }
    }

    /**
     * Defaults to the main LIBRARY tab.
     */
    override fun showLibrary(librarySelectionHandler: ILibrarySelectionHandler) {
        showLibrary(LibraryScreen.Tab.LIBRARY, librarySelectionHandler)
    }

    /**
     * The library opens as a picker left out of history and is closed before the result is
     * handled. Only a String result is parsed into a ParametersDictionary and given to the
     * handler.
     */
    override fun showLibrary(tab: LibraryScreen.Tab, librarySelectionHandler: ILibrarySelectionHandler) {
        screenNavigator
                .buildNavigation(getLibraryScreen(tab))
                .excludeFromHistory()
                .forResult { result ->
                    screenNavigator.goBack()
                    if(result is String) {
                        librarySelectionHandler.handleSelection(ParametersDictionary(result))
                    }
                }
                .go()
    }

    /**
     * Launches the installed app with the package named below. If it has no launch intent, the
     * code builds a store-listing intent for the same package instead.
     */
    fun openLansavioMobileApp() {

        val appContext = applicationContext
        val packageManager = appContext.packageManager
        var i = packageManager.getLaunchIntentForPackage("com.lansavio.mobile")
        if (i == null) {
            // App is not installed: send the user to its store listing instead
            i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("market://details?id=com.lansavio.mobile")
        }
        // The activity is started from the application context, not the activity. Android requires
        // FLAG_ACTIVITY_NEW_TASK when doing that.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            applicationContext.startActivity(i)
        } catch (ex: ActivityNotFoundException) {
            // If nothing handles the first intent, the same intent is retried with the store's web
            // page for that package. A second failure is not caught.
            i.data = Uri.parse("https://play.google.com/store/apps/details?id=com.lansavio.mobile")
            applicationContext.startActivity(i)
        }
    }

    /**
     * Builds the library screen for the given tab. It is used only by showLibrary.
     */
    private fun getLibraryScreen(tab: LibraryScreen.Tab): Screen {
        return LibraryScreen(tab)
    }

    private fun trySyncData() {
        // Sync (the library catalog and the synced items) starts only with a working connection;
        // otherwise the dialog's single neutral button just dismisses it.
        if (ConnectivityUtility.isConnectedAndInternet()) {
            // The library catalog update is started before the sync manager's sync. Both are only
            // started here and not awaited.
            CommonLogosServices.getLibraryCatalog().startUpdatingLibrary()
            CommonLogosServices.getSyncManager().syncNow()
        } else {
            val dlgBuilder = AlertDialog.Builder(this)
            dlgBuilder.setTitle(R.string.network_unavailable_title)
                    .setMessage(R.string.network_unavailable_sync_message)
                    .setNeutralButton(R.string.ok, null)
            val dlg = dlgBuilder.create()
            dlg.show()
        }
    }

    companion object {
        /**
         * The log tag is the class's fully qualified name.
         */
        private val TAG = ReaderSuiteMainActivity::class.java.name
    }
}
