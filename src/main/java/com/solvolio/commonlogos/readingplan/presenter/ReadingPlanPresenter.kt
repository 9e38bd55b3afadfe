/*
 * Loads a reading plan for display and forwards the user's plan actions. showReadingPlan gathers
 * the plan summary, catalog entry, sessions and group inside a coroutine launched with
 * defaultErrorHandler. It builds list items from the current session onward and then switches to
 * the main dispatcher to update the view. Most other methods hand one action to the reading plan
 * manager, client or document manager in a coroutine, or pass straight through to the view.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context

import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanView
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadingPlanPresenter (
    val context: Context,
    val view: IReadingPlanView
) : PresenterBase(view) {

    companion object {
        /**
         * Catalog fields requested by both showReadingPlan and showSession. It is a var in the
         * companion, so reassigning it changes the lookup for every presenter.
         */
        var RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.TITLE)

        /**
         * The companion creates these once and every presenter instance shares them.
         */
        private val readingPlanClient = ReadingPlanClient()
        private val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()
    }

    fun showReadingPlan(documentInfo: IDocumentInfo) {
        // Shown before the background work starts; it is hidden again after updateView at the end
        // of a successful load.
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            // If the document is not a ReadingPlanDocument, the cast throws inside the coroutine
            // and nothing further is loaded.
            val doc = documentInfo.getDocument() as ReadingPlanDocument

            val planSummary = readingPlanManager.getReadingPlanSummary(doc.readingPlanId)
            val resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(planSummary.resourceId, RESOURCE_FIELDS)
            val sessions = CommonLogosServices.getReadingPlanManager().getSessions(doc.readingPlanId) ?: emptyList()
            val currentSessionIndex = planSummary.currentSessionIndex
            val sessionInfoUi = ArrayList<ReadingSessionItem>()

            // A negative index means there is no current session, and subList would reject it.
            // Example: with 10 sessions and index 3, items are built for sessions 3 to 9, and each
            // carries its absolute index 3 + i.
            if (currentSessionIndex >= 0 && sessions.size > 0) {
                sessionInfoUi.addAll(sessions.subList(currentSessionIndex, sessions.size).mapIndexed { i, s ->

                    ReadingSessionItem(s, currentSessionIndex + i, doc.getReadingPlanId(), doc.getTitle(),
                        planSummary.sessionIsRead(currentSessionIndex + i))
                })
            }

            // Index of the next reading within the current session
            val nextReadingIndex = NextReadingCalculator.calculateNextReadingIndex(doc.getReadingPlanId(), currentSessionIndex)
            // A null index means the plan has no valid readings, so the view is told the plan is
            // invalid instead of being updated.
            if (nextReadingIndex != null) {
                // Null if the summary has no current session.
                val currentSessionInfo = planSummary.currentSession?.readings?.get(nextReadingIndex)

                val groupInfo = GroupInfoCache.getGroup(CommonLogosServices.getReadingPlanManager().getGroupId(doc.getReadingPlanId()))

                // View calls go to Dispatchers.Main, Android's UI thread, because the enclosing
                // coroutine may run elsewhere.
                launch(Dispatchers.Main) {
                    view.updateView(ReadingPlanInfo(doc.getTitle(), doc, resourceInfo, planSummary, sessionInfoUi,
                        groupInfo, currentSessionInfo))
                    view.progressBarVisible(false)
                }
            } else {
                // The reading plan contains no valid readings
                launch(Dispatchers.Main) {
                    view.invalidReadingPlan()
                }
            }
        }
    }

    fun showSession(readingSessionItem: ReadingSessionItem, resourceId: String?) {

        // Unlike showReadingPlan, this catalog lookup runs directly on the caller's thread. A null
        // result means the resource is not in the library.
        val resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)

        if (resourceInfo == null) {
            view.showUnownedResourceAlert()
        } else {
            val readings = readingSessionItem.sessionInfo.readings
            // A session with no readings opens nothing and shows no message.
            if (!readings.isEmpty()) {
                showReadingsUsingResourceFragment(readingSessionItem.readingPlanId, readingSessionItem.readingPlanTitle,
                    readingSessionItem.sessionIndex)
            }
        }
    }

    private fun showReadingsUsingResourceFragment(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        view.showReadingsUsingResourceFragment(readingPlanId, readingPlanTitle, sessionIndex)
    }

    fun markAsRead(readingSessionItem: ReadingSessionItem, isRead: Boolean) {
        launch(defaultErrorHandler) {
            CommonLogosServices.getReadingPlanManager().markReadingPlan(readingSessionItem.readingPlanId, readingSessionItem.sessionIndex, isRead)
            // Runs only after markReadingPlan returns; if marking throws, no rating event is
            // recorded.
            CommonLogosServices.getAppRatingManager()
                .addSignificantEvent("ReadingMarkRead")
        }

    }

    fun renameReadingPlan(readingPlanId: String, newTitle: String) {
        launch(defaultErrorHandler) {
            readingPlanClient.renamePlan(readingPlanId, newTitle)
        }
    }

    fun showCompletedSessions() {
        view.showCompletedSessions()
    }

    fun adjustToToday(readingPlanId: String) {
        launch(defaultErrorHandler) {
            // If no summary is found for the id, nothing is adjusted.
            readingPlanManager.getReadingPlanSummary(readingPlanId)?.adjustFromToday()
        }
    }

    fun restartReadingPlan(readingPlanId: String) {
        launch(defaultErrorHandler) {
            readingPlanManager.restartReadingPlan(readingPlanId)
        }
    }

    fun deletePlan(readingPlanId: String) {
        launch(defaultErrorHandler) {
            // If there is no document manager, or no document exists for the id, nothing is
            // deleted.
            CommonLogosServices.getDocumentManager()?.run {
                getDocumentInfo(readingPlanId)?.let { documentInfo ->
                    deleteDocument(documentInfo)
                }
            }
        }
    }

    fun openLansavioApp() {
        view.openLansavioApp()
    }
}
