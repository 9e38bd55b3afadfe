/*
 * Loads the data for a word-lookup popup on the selected text and turns the popup's actions into
 * navigation. `loadWordLookupCards` fetches factbook data at the same time as word data, derives
 * key-link data from the word data, and hands all three to the view on the main thread. Results
 * reach the view only if the lookup job and the view are both still active. Each new load or
 * `cancelLookup` cancels the single tracked job. The action handlers dismiss the view before they
 * route, add a worksheet or run a command. A factbook preference is kept in private shared
 * preferences.
 */
package com.solvolio.commonlogos.wordlookup.presenter

import android.content.Context
import android.util.Log

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.commonlogos.wordlookup.view.WordLookupActionInfo
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookupView
import com.solvolio.digitallibrary.KeyLinkResultData
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.CrashUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WordLookupPresenter(val view: IWordLookupView) : CoroutineScopeBase() {

    companion object {
        /**
         * Lives in the companion, so every presenter instance shares it, and the application
         * context must exist when the companion is first used.
         */
        private val preferences =
            ApplicationUtility.getApplicationContext().getSharedPreferences("WordLookup", Context.MODE_PRIVATE)
    }

    /**
     * Holds the lookup in progress. It is replaced on each load and set back to null after a
     * successful delivery, but it is not cleared on the error path.
     */
    private var loadWordLookupCardsJob: Job? = null
    private val wordDataFactory = WordDataFactory()
    private val keylinkDataFactory = KeyLinkDataFactory()
    private val factbookDataFactory = FactbookDataFactory()

    fun cancelLookup() {
        loadWordLookupCardsJob?.cancel()
    }

    fun loadWordLookupCards(resourceId: String, resourceTextRange: String, lookupText: String, selectionRichText: String?) {
        CrashUtility.logMessage(Log.DEBUG, "WordLookupPresenter", "reading_selection_loadwordlookupcards_start")
        // Cancels the previous lookup so a stale one cannot deliver cards after a newer one has
        // started.
        loadWordLookupCardsJob?.cancel()
        loadWordLookupCardsJob = launch(defaultErrorHandler) {
            // Load the factbook data concurrently with the word data.
            val factbookDataAsync = async { factbookDataFactory.getFactbookData(lookupText, resourceId, selectionRichText) }
            // Runs as a sibling of the factbook `async` under the same parent job, so cancelling
            // that job stops both fetches.
            launch {
                val wordData = wordDataFactory.getWordData(resourceId, resourceTextRange, lookupText)
                // If the coroutine or the view is no longer active, nothing is shown, not even an
                // error.
                if (isActive && view.isActive()) {
                    // Both null and empty word data lead to an error message instead of cards.
                    if (wordData != null && wordData.isNotEmpty()) {
                        val keyLinkData = keylinkDataFactory.getKeyLinkData(wordData)
                        // The view is updated on the main dispatcher. Awaiting the factbook data
                        // here suspends the coroutine rather than blocking the main thread.
                        launch(Dispatchers.Main) {
                            // Checked again because the job may be cancelled, or the view may go
                            // inactive, while the work switches to the main thread.
                            if (isActive && view.isActive()) {
                                val factbookData = factbookDataAsync.await()
                                view.onLoadWordLookupCardsCompleted(wordData, keyLinkData, factbookData)
                            }
                            // Cleared whether or not the cards were delivered.
                            loadWordLookupCardsJob = null
                            CrashUtility.logMessage(Log.DEBUG, "WordLookupPresenter", "reading_selection_loadwordlookupcards_end")
                        }
                    } else {
                        // When the device is offline, the offline wording is used. When it is
                        // connected and there is no data, the plain no-data message is used.
                        val errorMessageId = if (ConnectivityUtility.isConnected()) {
                            R.string.word_lookup_no_data
                        } else {
                            R.string.word_lookup_no_data_offline
                        }
                        showError(errorMessageId)
                    }
                }
            }
        }
    }

    fun preferFactbook(preferFactbook: Boolean) {
        // `apply` writes asynchronously, and the view is told of the change straight away.
        val editor = preferences.edit()
        editor.putBoolean("PreferFactbook", preferFactbook)
        editor.apply()
        view.preferFactbook(preferFactbook)
    }

    fun onLookup(keyLinkResultData: KeyLinkResultData) {
        view.dismissWordLookup()

        // An empty parameter map means the result could not be turned into a reading location, so
        // the user gets an error instead of navigation.
        val params = ResourcePanelUtility.createLogos4AppCommand(keyLinkResultData.resourceId, keyLinkResultData.resourcePosition, null)
        if (params.size > 0) {
            val uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(params)
            val navigationArgs = ReadingFeatureArguments(uri)
            CommonLogosServices.getWorkspaceManager().route(navigationArgs)
        } else {
            Log.w("WordLookupPresenter", "Failed to parse result resourceId=${keyLinkResultData.resourceId}")
            showError(R.string.unable_to_navigate_to_requested_resource)
        }
    }

    fun onSearch(info: WordLookupActionInfo) {
        view.dismissWordLookup()

        var searchText = info.lookupWord

        val lookupWordLemma = info.lookupWordLemma
        // The lemma form is used only when there is a lemma, the device is connected and the
        // reference loads. For example, if a lemma loads and renders as X, the search text becomes
        // `<Lemma = X>`. In every other case the plain `lookupWord` is searched.
        if (lookupWordLemma != null && ConnectivityUtility.isConnected()) {
            val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
            val dataTypeReference = dataTypeManager.tryLoadReference(lookupWordLemma)
            if (dataTypeReference != null) {
                searchText = String.format("<Lemma = %s>", dataTypeReference.renderCurrentLocalePlainTextShort())
            }
        }

        val searchArguments = SearchFeatureArguments(null, searchText, SearchType.BIBLE, true)
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        // The search command is serialized to a string and opened as a worksheet.
        workspaceManager.addWorksheet(SearchAppCommand(searchArguments).save().toString(), true)
    }

    fun onWordStudy(info: WordLookupActionInfo) {
        Log.d("WordLookupPresenter", "Opening Bible Word Study")
        view.dismissWordLookup()
        SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Word Study")

        val wordStudyCommand = BibleWordStudyAppCommand()
        // Surface text takes priority, and `lookupWord` is used only when the surface text is
        // null.
        wordStudyCommand.word = info.lookupWordSurfaceText ?: info.lookupWord
        wordStudyCommand.lemma = info.lookupWordLemma
        wordStudyCommand.wordNumber = info.lookupWordNumber
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        workspaceManager.addWorksheet(wordStudyCommand.save().toString(), true)
    }

    fun onFactbook(uavReference: String) {
        Log.d("WordLookupPresenter", "Opening Factbook")
        view.dismissWordLookup()

        val command = FactbookAppCommand()
        // Opens the factbook at a specific reference. `onFactbookDisambiguationPage` passes free
        // text instead.
        command.reference = uavReference
        command.execute()
    }

    fun onFactbookDisambiguationPage(lookupText: String) {
        Log.d("WordLookupPresenter", "Opening Factbook disambiguation page")
        view.dismissWordLookup()

        val command = FactbookAppCommand()
        command.text = lookupText
        command.execute()
    }

    fun isFactbookPreferred(): Boolean {
        // Defaults to true when the preference has never been set.
        return preferences.getBoolean("PreferFactbook", true)
    }

    private fun showError(msgResId: Int) {
        // Launched in the presenter's own scope rather than as a child of
        // `loadWordLookupCardsJob`, so cancelling the lookup does not cancel an error that is
        // already queued.
        launch(Dispatchers.Main) {
            view.onError(msgResId)
        }
    }
}
