/*
 * Builds a navigation request that opens a reading-plan passage in a resource panel, highlights
 * that passage and estimates how long it takes to read. makePendingRequest runs in the presenter's
 * coroutine scope. It opens the resource and parses the range under a per-resource lock, and it
 * stores the estimate in timeToRead. It then switches to the main dispatcher to build panel
 * arguments and hand them to the view. The opening position comes from getStartPosition, which
 * uses a saved last position only when that position lies strictly inside the passage.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanResourceView
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.ContextualizedRange
import com.solvolio.digitallibrary.IPreferencesManager
import com.solvolio.digitallibrary.InlineSearchDisplayData
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.utility.android.ApplicationUtility

import kotlin.io.use

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class ReadingPlanResourcePresenter(private val view: IReadingPlanResourceView) : CoroutineScopeBase() {

    companion object {
        val preferencesManager: IPreferencesManager =
            LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())
    }

    /**
     * Estimated reading time in seconds, written only by calculateTimeToRead; it keeps its
     * previous value when a request returns early.
     */
    public var timeToRead: Double = 0.0
        private set

    private fun calculateTimeToRead(
        resource: Resource,
        textRange: LogosResourceTextRange
    ) {
        SinaiLock.lock(resource.resourceId).use {
            // The rate is chosen by the first two characters of the resource's language code, and
            // any prefix not listed here gets 950 units per second.
            val approximateLexicalUnitsPerSecond: Int =
            when (resource.language.substring(0, 2)) {
                "ar" -> 600
                "he" -> 800
                "ja" -> 350
                "zh" -> 250
                else -> 950
            }
            // Example: a range from offset 1000 to 2900 in a resource whose code starts with "he"
            // gives 1900 / 800 = 2.375 seconds.
            timeToRead = ((textRange.end.indexedOffset - textRange.start.indexedOffset)
                    .toDouble()) / approximateLexicalUnitsPerSecond
        }
    }

    public fun makePendingRequest(readingInfo: ReadingInfo) {
        launch(defaultErrorHandler) {
            val requestHandle = ResourcePanelNavigationRequest()
            requestHandle.apply {
                // The lock on the resource id is held while the resource is opened and the range
                // is parsed. If the range does not parse as a LogosResourceTextRange, the whole
                // coroutine returns, so the view never receives a request.
                SinaiLock.lock(readingInfo.resourceId).use {
                    // Get the resource
                    resource = CommonLogosServices.getOpenResourceHelper()
                        .openResource(readingInfo.resourceId)

                    // Get the textRange
                    val range =
                        resource?.loadTextRangeFromString(readingInfo.textRange) as? LogosResourceTextRange
                            ?: return@launch

                    // Set the range to highlight
                    inlineSearchDisplayData = InlineSearchDisplayData(
                        listOf(ContextualizedRange(range)),
                        false
                    )

                    // Navigate to the start of the range unless there is a last position set for the resource
                    position = getStartPosition(range, resource)
                }
                // The highlight list built above holds exactly one range, so the estimate covers
                // the whole passage.
                if (resource != null && inlineSearchDisplayData.contextualizedRanges.isNotEmpty()) {
                    calculateTimeToRead(
                        resource!!,
                        inlineSearchDisplayData.contextualizedRanges[0].textRange
                    )
                }
            }
            // View calls are made on the main thread, and the nested launch queues updateHistory
            // to run after onRequestReady has returned.
            launch(Dispatchers.Main) {
                val args = ReadingPanelNavigationArguments(
                    navigationId = view.getPanelHistoryManager().nextNavigationId,
                    navigationSource = NavigationSource.OTHER,
                    paneLinkOptions = PaneLinkOptions.LINK_ON_NAVIGATED,
                    historyOptions = HistoryOptions.EXCLUDE
                )
                val navResourcePanelArgs = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                    args,
                    requestHandle,
                    ResourceLocationRequirement.OPTIONAL,
                    null,
                    view.getResourceHeaderFooterOptionsForPane()
                )
                view.onRequestReady(navResourcePanelArgs)
                launch {
                    view.updateHistory()
                }
            }
        }
    }

    /**
     * Example: for a range at offset 100 with length 50, a saved offset of 120 is kept. Saved
     * offsets of 100, 150 or none fall back to the range start.
     */
    private fun getStartPosition(textRange: LogosResourceTextRange, resource: Resource): ResourcePosition {
        val lastPosition = preferencesManager.getLastPosition(resource) ?: return textRange.start
        if ((lastPosition.indexedOffset <= textRange.indexedOffset) ||
            (lastPosition.indexedOffset >= (textRange.indexedOffset + textRange.indexedLength))) return textRange.start
        return lastPosition
    }
}
