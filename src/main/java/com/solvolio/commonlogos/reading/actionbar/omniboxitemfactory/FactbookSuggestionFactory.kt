/*
 * Fetches autocomplete suggestions from the library reports service for the typed text and turns
 * them into omnibox action items; tapping an item sends a tracking event and asks the presenter to
 * open that report. Without a connection, getItems posts a toast on the main dispatcher and
 * returns an empty list at once. Results are trimmed to the configured limit, optionally with a
 * trailing "show all" search entry and a leading header. A null response or missing item list
 * makes getItems throw.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.AutocompleteItemDto
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.AutocompleteResponseDto
import com.lansavio.libraryreportsapi.v1.models.ReportIconKind
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Provides omnibox list items based on Factbook autocomplete
 */
class FactbookSuggestionFactory(
    val presenter: OmniboxPresenter,
    val settings: FactbookSuggestionFactorySettings,
    val context: Context,
    coroutineContext: CoroutineContext
    ) : CoroutineScopeContinuedBase(coroutineContext), IReportsOmniboxItemFactory {

    companion object {
        private const val TAG = "FactbookSuggestionFactory"
    }

    /**
     * suggestionLimit caps the shown suggestions, showAll adds a search entry only when results
     * were trimmed, and localNavigation is handed to presenter.navigateToReport.
     */
    data class FactbookSuggestionFactorySettings(
        val suggestionLimit: Int,
        val addHeader: Boolean,
        val showAll: Boolean,
        val localNavigation: Boolean
    )

    private val libraryReportsClient: HttpClientLibraryReports = HttpClientLibraryReports()

    override fun prepare() {
        Log.d(TAG, "Factbook suggestions prepare")
        return
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d(TAG, "Factbook get suggestions start")
        // The toast is launched on Main within this scope while the empty result returns without
        // waiting for it.
        if (!ConnectivityUtility.isConnected()) {
            launch(Dispatchers.Main) {
                Toast.makeText(
                    ApplicationUtility.getApplicationContext(),
                    R.string.feature_requires_connection,
                    Toast.LENGTH_LONG
                ).show()
            }
            return listOf()
        }
        var suggestions = loadSuggestionsFromQuery(inputText)
        // The server is asked for limit+2 items, so more than limit+1 means extra results exist.
        // With limit 5 and 7 returned, 5 are kept and show-all makes 6. With 6 returned, nothing
        // is trimmed and all 6 show.
        if (suggestions.size > (settings.suggestionLimit + 1)) {
            suggestions = suggestions.take(settings.suggestionLimit)
            if (settings.showAll) {
                // The show-all entry has a key with only the input text, no subtitles and score
                // 0.0, so tapping it opens a report keyed by that text.
                val showAllSuggestion = AutocompleteItemDto(
                    ReportKeyDto(text = inputText),
                    context.resources.getString(R.string.reports_search_show_all, inputText),
                    ReportIconKind.SEARCH,
                    listOf(),
                    0.0
                )
                suggestions = suggestions.plus(showAllSuggestion)
            }
        }
        
        // The index used for tracking is the position in the trimmed list, so the show-all entry
        // gets index suggestionLimit.
        var factbookItems : List<OmniboxListItem> = suggestions.mapIndexed { index, item -> OmniboxActionListItem(
            item.title,
            ReportsHelper.getSuggestionKindIcon(item.icon),
            true,
            item.subtitles.joinToString(", "),
            {
                navigateToSuggestion(item, inputText, index)
            }
        ) }

        if (settings.addHeader) {
            val shareStringRes = R.string.tools_factbook
            val shareString = getString(shareStringRes)
            // prependIfNotEmpty means an empty result gets no header.
            factbookItems = factbookItems.prependIfNotEmpty(OmniboxHeaderListItem(shareString))
        }

        return factbookItems
    }

    private suspend fun loadSuggestionsFromQuery(query: String): List<AutocompleteItemDto> {
        // Requesting two more than the limit lets getItems detect overflow past the one extra slot
        // the show-all entry would take.
        val response : Response<AutocompleteResponseDto>? = libraryReportsClient.autocomplete(
            AutocompleteRequestDto(
                query, Locale.getDefault().toLanguageTag(),
                settings.suggestionLimit + 2
            )
        )

        if (response != null) {
            val resp = response.body()
            val itemList = resp?.items
            if (itemList != null) {
                return itemList
            }
        }
        // A null response, a null body or a null item list all end here. An empty list is still
        // returned normally.
        throw RuntimeException("Error getting Factbook items from server")
    }

    private fun navigateToSuggestion(suggestion: AutocompleteItemDto, tappedText: String, index: Int) {
        val template = ReportTemplate.FACTBOOK.value

        // The third argument falls back to the suggestion title when the key has no text.
        val navigateArguments = ReportsPanelArguments(
            suggestion.reportKey.uavReference,
            suggestion.reportKey.text,
            suggestion.reportKey.text ?: suggestion.title,
            template
        )

        val attr = mutableMapOf<String, String>(
            "Input" to tappedText,
            "Selected Index" to index.toString(),
            "Template" to template
        )
        // The selected reference is added to the event only when the key carries one.
        if (suggestion.reportKey.uavReference != null) {
            attr["Selected Reference"] = suggestion.reportKey.uavReference!!
        }

        TrackerUtility.sendEventWithMap(
            "Library Reports",
            "Autocomplete",
            attr
        )

        navigateToArguments(navigateArguments)
    }

    private fun navigateToArguments(panelArguments: ReportsPanelArguments){
        // Navigate to panelArguments.
        Log.d(TAG, "Selected Factbook item $panelArguments")
        // settings.localNavigation is passed through unchanged to choose how the presenter opens
        // the report.
        presenter.navigateToReport(panelArguments, settings.localNavigation)
    }

    /**
     * The factory keeps no per-query state, so there is nothing to reset.
     */
    override fun clear() {
        // Nothing to clear.
    }
}
