/*
 * Shows the homepage: it inflates the homepage layout, has its presenter load the cards, and
 * builds a reading action bar in the toolbar container with a search field and two icon buttons.
 * Back presses, the bar's up button and its pre-navigation action all leave the screen through
 * ScreenNavigator. The action bar is created in onCreateView, and onResume, onPause and
 * onDestroyView forward to it, so those callbacks rely on onCreateView having run first.
 */
package com.solvolio.commonlogos.homepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.commonlogos.homepage.view.HomepageView
import com.solvolio.commonlogos.homepage.view.SearchBarHandler
import com.solvolio.commonlogos.reading.actionbar.IActionBarView
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener
import com.solvolio.commonlogos.reading.actionbar.ReadingActionBar
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment

class HomepageFragment : WorkspaceAnimationFragment() {
    private lateinit var homepageView: HomepageView
    private lateinit var actionBarHandler: IActionBarView
    private lateinit var readingActionBar: ReadingActionBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout's root must be a HomepageView, because its presenter is used below and by the
        // menu and search listeners.
        homepageView = inflater.inflate(R.layout.homepage, container, false) as HomepageView
        // Needs homepageView to be set already, since it looks up the toolbar container inside it.
        initializeActionBar(inflater, savedInstanceState)
        homepageView.homepagePresenter.loadCards()
        // Back presses routed here call goBack, the same path the up button takes.
        val observer = BackButtonLifecycleObserver(activity) {
            this.goBack()
        }
        lifecycle.addObserver(observer)
        return homepageView
    }

    override fun onResume() {
        super.onResume()
        readingActionBar.onResume()
    }

    // menu item ids: 1 = verse picker, 2 = preferences
    private val actionBarMenuItemListener = object : PaneMenu.PaneMenuItemListener {
        override fun onPaneOptionsItemSelected(item: PaneMenu.PaneMenuItem) {
            when (item.itemId) {
                1 -> homepageView.homepagePresenter.startVersePicker()
                2 -> homepageView.homepagePresenter.openHomepageSettings()
            }
        }
    }

    private fun initializeActionBar(inflater: LayoutInflater, savedInstanceState: Bundle?) {
        // Gives the action bar an activity, a context and a resource without a real reading pane.
        actionBarHandler = ActionBarView(requireActivity(), requireContext())

        val actionBarContainer =
            homepageView.findViewById<FrameLayout>(R.id.toolbar_container)
        // The config hides the seek bar, verse picker and title, which leaves the verse picker
        // reachable only as menu item 1. The up button and the pre-navigation action both pop the
        // screen through the navigator.
        readingActionBar =
            ReadingActionBar(
                ReadingActionBar.ActionBarConfig(
                    showUpButton = true,
                    upButtonHandler = {
                        this.goBack()
                    },
                    canShowSeekBar = false,
                    canShowVersePicker = false,
                    canShowTitle = false,
                    preNavigationAction = {
                        val navigator = ScreenNavigator.get(context)!!
                        navigator.goBack()
                    }

                )
            )
        // Builds the bar inside the toolbar container, and the calls after this configure that
        // bar.
        readingActionBar.onCreateView(
            actionBarHandler,
            inflater,
            actionBarContainer,
            savedInstanceState
        )

        readingActionBar.onCreatePaneOptionsMenu(createActionBarMenu())
        readingActionBar.setActionVisibility(true)
        // Text searched in the bar goes to a SearchBarHandler backed by the homepage presenter.
        readingActionBar.setActionBarEditTextListener(
            ActionbarEditTextListener(requireActivity(), homepageView.homepagePresenter)
        )
    }

    private fun createActionBarMenu(): PaneMenu {
        val menu = PaneMenu()
        // Icon buttons whose titles name them. Id 1 opens the verse picker and id 2 opens preferences,
        // as handled in actionBarMenuItemListener.
        menu.add(0, 1, 0, R.string.reading_action_bar_verse_picker)
            .setIcon(R.drawable.ic_menu_verse_picker)
        menu.add(0, 2, 0, R.string.settings)
            .setIcon(R.drawable.ic_menu_preferences)
        menu.setPaneMenuItemListener(actionBarMenuItemListener)
        return menu
    }

    /**
     * Configures the bar's search field with a passage-or-search hint, the search IME action and
     * editing always allowed. Submitted queries are handled by SearchBarHandler.
     */
    class ActionbarEditTextListener(activity: FragmentActivity, presenter: HomepagePresenter) :
        IReadingActionBarEditTextListener {
        override val onQueryTextListener: SearchView.OnQueryTextListener =
            SearchBarHandler(activity, presenter)
        override val prepopulatedText: String = ""
        override val hintText: String = getString(R.string.enter_passage_or_search)
        override val imeOptions: Int = EditorInfo.IME_ACTION_SEARCH
        override fun allowEditingText(): Boolean {
            return true
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomepageFragment {
            val fragment = HomepageFragment()
            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Pops this screen through the navigator found for the fragment's context.
     */
    private fun goBack() {
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()
    }

    override fun onPause() {
        super.onPause()
        readingActionBar.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        readingActionBar.onDestroyView()
    }
}
