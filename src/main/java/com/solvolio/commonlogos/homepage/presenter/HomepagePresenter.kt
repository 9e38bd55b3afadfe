package com.solvolio.commonlogos.homepage.presenter

import android.content.Context
import android.os.Handler

import androidx.fragment.app.FragmentActivity

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.homepage.addcard.view.HomepageSectionDialogFragment
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.view.HomepageView
import com.solvolio.commonlogos.homepage.viewinterface.ICardRepository
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.commonlogos.versepicker.VersePickerScreen
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.AppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomepagePresenter(val homepageView: HomepageView, val context: Context) : CoroutineScopeBase() {

    public val cardRepository: ICardRepository
        get() {
            return CardRepository
        }

    fun loadCards() {
        // Sections are loaded inside this scope with its default error handler, so a failed load
        // goes to that handler instead of the view.
        launch(defaultErrorHandler) {
            val sections = cardRepository.homepageSections()
            // The view is updated on Dispatchers.Main because Android views may only be touched on
            // the main thread.
            launch(Dispatchers.Main) {
                homepageView.showSections(sections)
            }
        }
    }

    /**
     * Launches the verse picker with extras to navigate the user to where the user picks
     * to go from home.
     */
    public fun startVersePicker() {
        // Throws if no navigator exists for this context.
        ScreenNavigator.get(context)!!
            .buildNavigation(VersePickerScreen(false, "", ""))
            .excludeFromHistory()
            .forResult { uriPath ->
                ScreenNavigator.get(context)!!.goBack()
                // The picker's result must be a String URI path, otherwise the cast throws.
                navigate(LogosResUri(uriPath as String), context)
            }
            .go()
    }

    fun openHomepageSettings() {
        HomepageSectionDialogFragment().apply {
            setUpdateListener {
                homepageView.updateAdapter()
            }
            // Requires the context to be a FragmentActivity, otherwise the cast throws.
            show((this@HomepagePresenter.context as FragmentActivity).supportFragmentManager, "Active homepage section dialog")
        }
    }

    /**
     * Closes the homepage, opens the workspace editor and adds a search worksheet for the
     * given text.
     *
     * @param searchText Any text that was in the box when the user made the choice.
     */
    public fun goToSearch(searchText: String) {
        // The context must implement IAnimationControl, otherwise the cast throws.
        val control = context as IAnimationControl
        val screenNavigator = ScreenNavigator.get(context)!!
        screenNavigator.goBack()
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The two 485 ms delays stagger closing the homepage, opening the editor and adding
        // the worksheet, so the worksheet is added about 970 ms after the call.
        Handler().postDelayed({
            control.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
            screenNavigator.buildNavigation(WorkspaceEditorScreen())
                .excludeFromHistory()
                .go()
            Handler().postDelayed({
                // The search command is serialized with save() because addWorksheet takes its
                // arguments as a string.
                val searchArgs: AppCommand = SearchAppCommand(SearchFeatureArguments(null, searchText, null, true))
                WorkspaceManager.addWorksheet(searchArgs.save().toString())
                control.setAnimationState(AnimationState.FROM_EDITOR)
            }, 485)
        }, 485)
    }

    /**
     * Handles navigation from home by routing to where the user asked to go.
     *
     * @param logosResUri LogosResUri that was the user's result choice
     * @param context Context from where the navigation came from to allow us to go back
     */
    fun navigate(logosResUri: LogosResUri, context: Context?) {
        val uri = logosResUri.uri
        // The originating screen is closed before routing to the reading feature.
        ScreenNavigator.get(context)!!.goBack()
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri))
    }
}
