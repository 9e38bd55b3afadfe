/*
 * Supplies the shared wiring for prayer screens. Once the view exists, it finds the toolbar, the
 * loading spinner and the swipe-refresh layout, lets the subclass set up the toolbar, and sends
 * pull-to-refresh to the subclass's refresh. While resumed, it is registered with PrayerChanges so
 * the subclass hears of changes; on pause it unregisters, saves if the changed flag is set and
 * hides the keyboard. Screen switches and errors are handed to the parent fragment when that
 * parent implements IPrayersControllerFragment.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.PrayerChanges
import com.solvolio.commonlogos.prayers.viewinterface.IErrorDisplayer
import com.solvolio.commonlogos.prayers.viewinterface.IPrayersControllerFragment
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.WindowUtility

/**
 * Base fragment for other fragments to inherit from.
 *
 * This base fragment: 1) Takes care of common items (toolbar, progress spinner and navigation icon),
 * 2) Tracks prayer list and prayer changes, and 3) Delegates display of other fragments to the parent [IPrayersControllerFragment].
 */
abstract class BaseFragment : Fragment(), IErrorDisplayer {
    private val TAG = javaClass.name
    /**
     * Assigned in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
        private set
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private var canNavigateUp = false
    /**
     * Subclasses set this flag, and onPause reads it to decide whether saveChanges runs; nothing
     * here resets it.
     */
    protected var changed = false
    private var navigateUp: (() -> Unit)? = null

    protected abstract fun initializeToolbar(toolbar: Toolbar)
    protected abstract fun changeObserver(prayerListId: String, prayerId: String?)
    protected abstract fun refresh()
    protected abstract fun saveChanges()

    /**
     * The views must be looked up before initializeToolbar because subclasses call showHomeAsUp
     * there, which touches toolbar; every subclass layout needs all three ids.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        progressBar = view.findViewById(R.id.loading_progress)
        swipeToRefresh = view.findViewById(R.id.swipe_refresh_layout)
        initializeToolbar(toolbar)

        swipeToRefresh.setOnRefreshListener {
            refresh()
            // The pull indicator is cleared as soon as refresh returns, so any loading that
            // continues afterwards shows only through progressBarVisible.
            swipeToRefresh.isRefreshing = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Observation is limited to the resumed period and is paired with removal in onPause.
        PrayerChanges.addObserver(this::changeObserver)
    }

    override fun onPause() {
        super.onPause()
        PrayerChanges.removeObserver(this::changeObserver)
        // Saving runs after unregistering, so the save's own change notifications do not reach
        // this fragment.
        if (changed) {
            saveChanges()
        }
        val view = this.activity
        if (view != null) {
            WindowUtility.hideSoftKeyboard(view, view.window)
        }
    }

    override fun showError() {
        Log.w(TAG, "Error occurred showing view")
        // This may be called off the main thread, so UI work is posted; when the fragment has no
        // activity, only the log line happens.
        activity?.runOnUiThread {
            progressBarVisible(false)
            showScreen(PrayersScreenType.PRAYER_ERROR)
        }
    }

    fun progressBarVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Precondition: the parent fragment implements IPrayersControllerFragment, because the hard
     * cast throws otherwise.
     */
    fun getWorksheetSectionId(): String? {
        val fragment: IPrayersControllerFragment = parentFragment as IPrayersControllerFragment
        return fragment.getWorksheetSectionId();
    }

    /**
     * Call this only after toolbar is assigned, for example from initializeToolbar. The themed
     * toolbarIconColor tint is applied with MODULATE, and when homeAsUp is false the icon is null,
     * so the tint is skipped. The click listener is set in either case.
     */
    protected fun showHomeAsUp(homeAsUp: Boolean, navigateUp: () -> Unit) {
        this.canNavigateUp = homeAsUp
        if (homeAsUp) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        } else {
            toolbar.navigationIcon = null
        }

        if (context != null) {
            val color = ContextUtility.obtainStyledColorAttribute(context, R.attr.toolbarIconColor)
            toolbar.navigationIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.MODULATE)
        }

        toolbar.setNavigationOnClickListener { navigateUp() }

        this.navigateUp = navigateUp
    }

    /**
     * If the parent is not a controller, this does nothing; by default it also asks the controller
     * to update settings.
     */
    protected fun showScreen(
        screenType: PrayersScreenType,
        prayerId: String? = null,
        parentId: String? = null,
        navigatedFromId: String? = null,
        updateSettings: Boolean = true
    ) {
        val fragment: IPrayersControllerFragment? = parentFragment as? IPrayersControllerFragment
        fragment?.goToScreen(screenType, prayerId, parentId, navigatedFromId, updateSettings)
    }
}
