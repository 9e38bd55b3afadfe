/*
 * Hosts the app's screens and the feature drawer, and routes back presses and links. onCreate
 * builds the drawer from the product configuration and listens for app notifications to rebuild
 * it; on a fresh start it runs the first-run hook and opens the feature whose ordinal came in the
 * intent, and onNewIntent does the same for later intents. The open hooks handleFirstRun,
 * selectDrawerFeature and showLibrary do nothing here; a subclass overriding them supplies the
 * screens. A back press goes to the open drawer, then to the registered listeners newest first,
 * then to the screen navigator, and only then to super, while a long back press goes only to the
 * listeners.
 */
package com.solvolio.commonlogos.app

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lansavio.account.OurAccountManager
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.SubscriptionOfT
import com.solvolio.commonlogos.AppNotificationManager
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.DevelopmentToolsUtility
import com.solvolio.commonlogos.RateAppDialog
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SignInActivity
import com.solvolio.commonlogos.reading.ReadingFragmentInterface
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.digitallibrary.LogosRefUri
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.view.DrawerListAdapter
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.model.WorkspaceManager
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.navigation.SearchAppCommand

/**
 * The main screen: the content, above-content and below-content containers that screens are shown
 * in, and the navigation drawer listing the product's features in groups. Back presses go to the
 * registered listeners first (last registered first), then to the screen history.
 */
open class MainActivity : ApplicationActivity(), IAnimationControl, IToggleNavigationDrawer, IBackButtonHandler, ReadingFragmentInterface {

    /**
     * Read and replaced only through IAnimationControl; it stays FROM_EDITOR until some caller
     * sets another state.
     */
    private var animationState: AnimationState = AnimationState.FROM_EDITOR
    /**
     * Kept in registration order. The back handlers walk reversed(), a new list, so the listener
     * added last is asked first, and a listener that leaves the list during the walk does not
     * disturb it.
     */
    private val backButtonListeners: MutableList<IBackButtonListener> = mutableListOf()
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerList: ListView
    /**
     * Stays set after the first prompt, so onResumeCore never builds a second dialog for this
     * activity instance; onDestroy closes it.
     */
    private var rateAppDialog: RateAppDialog? = null

    /** Lists the drawer anew when Help turns the developer tools on or off. */
    private val appNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = initializeDrawer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        drawerLayout = findViewById(R.id.drawerLayout)
        drawerList = findViewById(R.id.drawerList)
        // The drawer is filled before the receiver is registered, and the receiver stays
        // registered until onDestroy.
        initializeDrawer()
        LocalBroadcastManager.getInstance(this).registerReceiver(appNotificationReceiver, IntentFilter(AppNotificationManager.ACTION_APP_NOTIFICATION))

        // Only on a fresh start: with saved state, both the first-run hook and the feature extra
        // are skipped.
        if (savedInstanceState == null) {
            handleFirstRun()
            // A missing extra gives -1, and getOrNull returns null for it and for any ordinal past
            // the last feature, so neither opens anything; ordinal 0 opens the first AppFeature.
            val featureOrdinal = intent.getIntExtra(NAVIGATE_TO_FEATURE, -1)
            AppFeature.values().getOrNull(featureOrdinal)?.let { selectDrawerFeature(it) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Same lookup as in onCreate, for intents delivered to the running activity; a missing
        // extra selects nothing.
        val featureOrdinal = intent.getIntExtra(NAVIGATE_TO_FEATURE, -1)
        AppFeature.values().getOrNull(featureOrdinal)?.let { selectDrawerFeature(it) }
    }

    override fun onResume() {
        super.onResume()
        onResumeCore()
    }

    /**
     * Runs on every resume: performs the navigation queued by the start screen or a link.
     */
    open fun onResumeCore() {
        CommonLogosServices.getAppModel().performRequestedNavigation(this)
        // Enough significant events earn the rating prompt, at most once while this activity lives.
        if (rateAppDialog == null && CommonLogosServices.getAppRatingManager().shouldPromptForRating())
            rateAppDialog = RateAppDialog(this).also { it.show() }
    }

    override fun onDestroy() {
        // The dialog belongs to this activity, so it is closed here, and the receiver registered
        // in onCreate is removed to match.
        rateAppDialog?.close()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appNotificationReceiver)
        super.onDestroy()
    }

    /**
     * Shows the first screen when the activity starts without saved state.
     */
    open fun handleFirstRun() {}

    /**
     * Opens [feature]; returns false when this activity doesn't handle it.
     */
    open fun selectDrawerFeature(feature: AppFeature): Boolean = false

    override fun showVisualCopy(arguments: VisualCopyFeatureArguments?) {}

    /** Opens a Search worksheet for the arguments. */
    override fun showSearch(arguments: SearchFeatureArguments) {
        // The arguments go to a command object that is run at once; none of this activity's hooks
        // are involved.
        SearchAppCommand(arguments).execute()
    }

    open fun showLibrary(librarySelectionHandler: ILibrarySelectionHandler) {}

    open fun showLibrary(tab: LibraryScreen.Tab, librarySelectionHandler: ILibrarySelectionHandler) {}

    /** Opens the library at [tab]; a resource picked there opens in a worksheet, as from the workspace's library button. */
    fun openLibrary(tab: LibraryScreen.Tab) {
        // Without a navigator for this activity, nothing opens.
        val navigator = ScreenNavigator.get(this) ?: return
        navigator.buildNavigation(LibraryScreen(tab)).forResult { result ->
            navigator.goBack()
            if (result is String) WorkspaceManager.addWorksheet(result)
        }.go()
    }

    fun showRead(arguments: ReadingFeatureArguments) {
        WorkspaceManager.route(arguments)
    }

    /**
     * When no user is signed in, offers sign-in for the feature titled [titleResId] and returns
     * true, so the feature doesn't open.
     */
    override fun showSignInDialog(titleResId: Int): Boolean {
        // A signed-in user gets false, so the caller goes on to open the feature with no dialog.
        if (OurAccountManager.getInstance().isAuthenticated) {
            return false
        }
        // Sign in starts SignInActivity and Cancel has no listener, so it only dismisses; true is
        // returned at once, without waiting for the choice.
        AlertDialog.Builder(this)
            .setTitle(titleResId)
            .setMessage(R.string.sign_in_required_message)
            .setPositiveButton(R.string.sign_in) { _, _ -> startActivity(Intent(this, SignInActivity::class.java)) }
            .setNegativeButton(R.string.cancel, null)
            .show()
        return true
    }

    /**
     * Opens a logos4 link, or the logosres / logosref link a deep link was turned into, in the
     * workspace; links of another scheme are not handled.
     */
    override fun handleLogos4Uri(uri: Uri): Boolean {
        // The scheme must match exactly: "logos4" opens in an emulated tool panel with the link as
        // its third argument, while logosres and logosref links use the one-argument constructor.
        when (uri.scheme) {
            "logos4" -> showRead(ReadingFeatureArguments(ReadingPanelKind.EMULATED_TOOL, null, uri, null))
            LogosResUri.SCHEME, LogosRefUri.SCHEME -> showRead(ReadingFeatureArguments(uri))
            else -> return false
        }
        // Reached only from the two handled branches; every other scheme has already returned
        // false.
        return true
    }

    override fun getAnimationState(): AnimationState = animationState

    override fun setAnimationState(animationState: AnimationState) {
        this.animationState = animationState
    }

    override fun toggleNavigationDrawer() {
        // Only the drawer at the start edge is toggled.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    override fun addBackButtonListener(listener: IBackButtonListener): Subscription {
        // Duplicates are not checked, so a listener added twice is asked twice.
        backButtonListeners.add(listener)
        return SubscriptionOfT(backButtonListeners, listener)
    }

    override fun onBackPressed() {
        // An open drawer takes the press entirely; neither listeners nor the navigator see it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return
        }
        // Example: with A registered before B, B is asked first, and A only when B returns false.
        for (listener in backButtonListeners.reversed()) {
            if (listener.onBackPressed()) {
                return
            }
        }
        // A missing navigator and a goBack that returns false both fall through to super.
        if (ScreenNavigator.get(this)?.goBack() != true) {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tracking the back key's down event is what lets onKeyLongPress be delivered for it;
            // without it the long-press listeners would never run.
            event.startTracking()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same newest-first order as onBackPressed, but the drawer is not checked; when no
            // listener consumes the press it goes to super.
            for (listener in backButtonListeners.reversed()) {
                if (listener.onBackLongPressed()) {
                    return true
                }
            }
        }
        return super.onKeyLongPress(keyCode, event)
    }

    private fun initializeDrawer() {
        // Only features that have an entry in the product configuration's map can appear.
        val features = CommonLogosServices.getProductConfiguration().appFeatureInfoMap.keys
        val drawerAdapter = DrawerListAdapter()
        // Empty groups are skipped, but the index still counts them, so the section index stays
        // tied to the group's place in the list (Read 0, Study 1, Documents 2, App 3).
        for ((index, group) in drawerFeatureGroups().withIndex()) {
            // DEVELOPER also needs the developer tools enabled, and the filter keeps the group's
            // own order; example: if the configuration holds only SEARCH and ATLAS from Study,
            // that section's rows are the Study header, SEARCH, ATLAS.
            val shown = group.appFeatures.filter { features.contains(it) && (it != AppFeature.DEVELOPER || DevelopmentToolsUtility.isEnabled(this)) }
            if (shown.isNotEmpty()) {
                drawerAdapter.addSection(index, DrawerRowsAdapter(listOf<Any>(group) + shown))
            }
        }
        drawerList.adapter = drawerAdapter
        // Replaced on every rebuild, and it reads rows from the new adapter.
        drawerList.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val feature = drawerAdapter.getItem(position) as? AppFeature ?: return@OnItemClickListener
            drawerLayout.closeDrawer(GravityCompat.START)
            // The drawer closes before the feature opens; the Boolean result is not used.
            selectDrawerFeature(feature)
        }
    }

    /**
     * Fixes the order of groups and of features within them; initializeDrawer decides which of
     * them appear.
     */
    private fun drawerFeatureGroups(): List<DrawerFeatureGroup> = listOf(
        DrawerFeatureGroup(R.string.drawer_group_read, listOf(AppFeature.WORKSPACE, AppFeature.LIBRARY,
            AppFeature.READ_LATER, AppFeature.READING_PLANS, AppFeature.AUDIO, AppFeature.COURSES)),
        DrawerFeatureGroup(R.string.drawer_group_study, listOf(AppFeature.SEARCH, AppFeature.FACTBOOK,
            AppFeature.PASSAGE_GUIDE, AppFeature.EXEGETICAL_GUIDE, AppFeature.WORD_STUDY_GUIDE, AppFeature.TOPIC_GUIDE,
            AppFeature.TEXT_COMPARISON, AppFeature.ATLAS, AppFeature.REFERENCE_SCANNER, AppFeature.VISUAL_COPY)),
        DrawerFeatureGroup(R.string.drawer_group_documents, listOf(AppFeature.NOTES, AppFeature.PRAYERS,
            AppFeature.FAVORITES, AppFeature.HISTORY, AppFeature.CLIPPINGS, AppFeature.PASSAGE_LIST,
            AppFeature.SERMONS, AppFeature.PREACHING_MODE, AppFeature.PRESENTATIONS, AppFeature.CANVAS,
            AppFeature.COMMUNITY_NOTES, AppFeature.GROUPS)),
        DrawerFeatureGroup(R.string.drawer_group_app, listOf(AppFeature.PREFERRED_BIBLE, AppFeature.STORE,
            AppFeature.SYNC_DATA, AppFeature.SETTINGS, AppFeature.HELP, AppFeature.DEVELOPER))
    )

    /**
     * One drawer section: the group title, then its feature titles; only feature rows are enabled.
     */
    private inner class DrawerRowsAdapter(private val rows: List<Any>) : BaseAdapter() {
        override fun getCount(): Int = rows.size

        override fun getItem(position: Int): Any = rows[position]

        override fun getItemId(position: Int): Long = position.toLong()

        // Two view types, header 0 and feature 1, match the two layouts getView picks, so a
        // recycled convertView always has the layout its row needs.
        override fun getViewTypeCount(): Int = 2

        override fun getItemViewType(position: Int): Int = if (rows[position] is AppFeature) 1 else 0

        // Header rows cannot be clicked or selected.
        override fun isEnabled(position: Int): Boolean = rows[position] is AppFeature

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = rows[position]
            val layout = if (row is AppFeature) R.layout.drawer_feature_item else R.layout.drawer_group_header
            // Since reused views come from the same view type, no second inflate is needed; false
            // leaves attaching the row to the ListView.
            val view = convertView ?: layoutInflater.inflate(layout, parent, false)
            val title = view.findViewById<TextView>(android.R.id.text1)
            // A feature without a configuration entry gets null text, which TextView shows as
            // empty; a group takes its title from its string resource.
            when (row) {
                is AppFeature -> title.text = CommonLogosServices.getProductConfiguration().appFeatureInfoMap[row]?.title
                is DrawerFeatureGroup -> title.setText(row.groupTitleRes)
            }
            return view
        }
    }

    companion object {
        /**
         * Intent extra key holding an AppFeature ordinal, read in onCreate and onNewIntent.
         */
        const val NAVIGATE_TO_FEATURE = "NavigateToFeature"

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, ReaderSuiteMainActivity::class.java)
    }
}
