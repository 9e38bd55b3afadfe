package com.solvolio.commonlogos.reports

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener
import com.solvolio.utility.JsonUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response
import kotlin.coroutines.CoroutineContext

class ReportsFragment : Fragment(), CoroutineScope {

    /**
     * Falls back to the generic subtitle when there is no item or no publisher name.
     */
    val subtitle: String
        get() = reportsItemViewModel.item.value?.publisherName ?: getString(R.string.reports_subtitle)

    /**
     * Coroutines launched here run on the main thread unless another dispatcher is given.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    // Parses the JSON request, calls the API and reports the response (or error) back as JSON.
    private inline fun <reified TRequest> createApiRequestHandler(crossinline handler: suspend (TRequest) -> Response<*>?): (String?, (Result<String>) -> Unit) -> Unit =
        { adapterResponse, responseHandler ->
            adapterResponse?.let { response -> JsonUtility.fromJson(response, TRequest::class.java) }
                ?.let { body ->
                    launch {
                        handler(body)?.let {
                            // A non-2xx response is still passed on as success, wrapped as
                            // ServiceError with the HTTP status code as a string (e.g. "404") and
                            // its message; only a null response becomes a failure.
                            responseHandler(Result.success(JsonUtility.toJson(if (it.isSuccessful) ServiceResult(it.body()) else ServiceError(it.code().toString(), it.message()))))
                        } ?: responseHandler(Result.failure(Throwable("Unknown")))
                    }
                } ?: responseHandler(Result.failure(Throwable("Unknown")))
        }

    private fun HttpClientLibraryReports.setupLogosInterop() =
        createApiRequestHandler<GetTemplateSectionsRequestDto> { getTemplateSections(it) }

    private fun savePassageList(requestData: SaveAsPassageListRequest) {
        launch {
            val resourceIds: List<String>? = requestData.referenceGroups.resource?.let { resource ->
                resource.id?.let { id -> listOf(id) }
            }

            val groups: List<PassageListItemsGroupDto>? = requestData.referenceGroups.groups?.map {
                PassageListItemsGroupDto(
                    it.title, it.rawReferences?.map {
                        PassageListItemDto(it)
                    })
            }

            // Two or more groups go to the grouped title dialog, which needs a resource id;
            // without one nothing is shown.
            if (groups != null && groups.size > 1) {
                launch(Dispatchers.Main) {
                    resourceIds?.let {
                        saveAsPassageListView.setGroupedPassageListTitleDialog(it, groups)
                    }
                }
            }
            else {
                // With one or no groups, every group's references are flattened into one list for
                // the bottom sheet. If groups is null, no sheet is shown.
                requestData.referenceGroups.groups?.map {
                    it.rawReferences?.map{PassageListItemDto(it)}
                }?.fold(mutableListOf<PassageListItemDto>()) { collection, items ->
                    collection.addAll(items!!);collection }?.let { items ->
                    launch(Dispatchers.Main) { saveAsPassageListView.showBottomSheetDialog(items) }
                }
            }
        }
    }

    private class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(event)

            // return false so that other OnTouchListeners will receive events
            return false
        }
    }

    private val m_readingActionBarEditTextListener = object : IReadingActionBarEditTextListener {
        // Starts the search field with the current subtitle.
        override fun getPrepopulatedText(): String = subtitle

        override fun getOnQueryTextListener(): SearchView.OnQueryTextListener {
            return object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    navigateToFirstSuggestion(query)

                    // Returning true marks the submit as handled, so SearchView does not run its
                    // default search action.
                    return true
                }

                override fun onQueryTextChange(query: String): Boolean {
                    // Returning false leaves text changes to SearchView's default handling.
                    return false
                }

            }
        }

        override fun getHintText(): String = getString(R.string.reports_search_hint)

        override fun allowEditingText(): Boolean = true

        override fun getImeOptions(): Int = EditorInfo.IME_ACTION_SEARCH
    }
}
