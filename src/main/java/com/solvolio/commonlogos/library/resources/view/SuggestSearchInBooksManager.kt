package com.solvolio.commonlogos.library.resources.view

import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.keyboard.KeyboardVisibilityProvider
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.search.SavedSearches
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.AppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager
import java.util.concurrent.TimeUnit

/**
 * Decides when to show the search-in-books suggestion messagebar and handles its actions.
 */
class SuggestSearchInBooksManager(val activity: FragmentActivity) {
    companion object {
        private val MILLIS_BETWEEN_REMINDERS = TimeUnit.DAYS.toMillis(45) // time in milliseconds between two reminders
    }

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
    private var keyboardVisibilityProvider: KeyboardVisibilityProvider? = null
    private var messagebar: LogosMessagebar? = null
    private var suggestionDue = false
    internal var userEnteredSearchText = ""

    /**
     * Will decide if we should show the suggestion dialog.
     * It will not be due if the user searched recently.
     * It will also not be due if the user dismissed the suggestion recently.
     * (Dismissed time is saved in shared preferences)
     */
    fun enableSuggestion() {
        // Call this before the other methods; suggestionDue gates showing, typing capture and
        // keyboard listening.
        suggestionDue = !isSearchDoneRecently() && !isDismissedRecently()
    }

    /**
     * Start to listen to keyboard
     */
    fun prepareToShowIfNecessary() {
        if (suggestionDue) {
            // Hiding the keyboard closes the messagebar and drops this provider, so
            // showIfNecessary shows nothing again until this method creates a new one.
            keyboardVisibilityProvider = KeyboardVisibilityProvider({
                if (!it)
                    closeDialog()
            })
        }
    }

    /**
     * Show the suggestion view if we want to show it and it's not already showing.
     * Show only if the keyboard is showing as well - in case the suggestion
     * view was hidden when keyboard was hidden and keyboard is still not showing.
     */
    fun showIfNecessary() {
        // Needs setMessagebar and prepareToShowIfNecessary to have run first; while either field
        // is null the condition is false and nothing is shown.
        if (suggestionDue &&
            (messagebar?.isShown == false) &&
            (keyboardVisibilityProvider?.keyboardShowing == true)
        ) {
            // The provider cannot be null here because the condition above required
            // keyboardShowing == true.
            messagebar?.setHeightOverride(keyboardVisibilityProvider!!.lastKeyboardHeight)
            messagebar?.show()
        }
    }

    /**
     * Save user entered search text
     */
    fun userTyped(text: String) {
        // Text is kept only while the suggestion is due; after a dismissal, typing no longer
        // updates it.
        if (suggestionDue) {
            userEnteredSearchText = text
        }
    }

    /**
     * Stop listening to keyboard and hide the suggestion dialog
     */
    fun closeDialog() {
        keyboardVisibilityProvider?.close()
        keyboardVisibilityProvider = null
        messagebar?.hide()
    }

    fun setMessagebar(view: LogosMessagebar) {
        this.messagebar = view
        view.text = activity.applicationContext.getText(R.string.library_search_tool_hint_dialog)

        messagebar?.closeListener = View.OnClickListener {
            dismissForAWhile()
        }

        // Tapping the bar also counts as a dismissal, so the 45-day pause starts whether the user
        // closes it or accepts it.
        messagebar?.setOnClickListener {
            dismissForAWhile()
            showSearch()
        }
    }

    private fun showSearch() {
        val animationControl = activity as IAnimationControl
        val screenNavigator = ScreenNavigator.get(activity)!!

        screenNavigator.goBack()
        // Three steps, each 485 ms after the previous one: go back, then open a new workspace
        // editor, then add the search worksheet, about 970 ms after the tap.
        Handler().postDelayed({
            // add a new workspace
            animationControl.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
            screenNavigator.buildNavigation(WorkspaceEditorScreen()).excludeFromHistory().go()

            Handler().postDelayed({
                // put the user entered search text in, and set that animation state since we're coming from editor
                val command: AppCommand = SearchAppCommand(SearchFeatureArguments(null, userEnteredSearchText, SearchType.BASIC, false))
                val s = command.save().toString()
                WorkspaceManager.addWorksheet(s)

                animationControl.setAnimationState(AnimationState.FROM_EDITOR)
            }, 485L)
        }, 485L)
    }

    private fun dismissForAWhile() {
        closeDialog()
        // Remember the time the dialog was dismissed so we don't remind the user again too soon
        sharedPreferences.edit().putLong("DismissedTime", System.currentTimeMillis()).apply()
        suggestionDue = false
    }

    private fun isDismissedRecently(): Boolean {
        // A missing key reads as 0, so a suggestion never dismissed never counts as recent. The
        // window is 45 days, 3,888,000,000 ms.
        return System.currentTimeMillis() - sharedPreferences.getLong("DismissedTime", 0L) < MILLIS_BETWEEN_REMINDERS
    }

    /*
     * Returns true if there has been a search in the last interval during which we don't want to remind the user.
    */
    private fun isSearchDoneRecently(): Boolean {
        val currentTime = System.currentTimeMillis()
        val savedSearches = SavedSearches.getInstance()
        // Searches and dismissals share the same 45-day window.
        return currentTime - savedSearches.lastSearchTime < MILLIS_BETWEEN_REMINDERS
    }
}
