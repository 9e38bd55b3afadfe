/*
 * Drives the new reading plan screen: each user change shows a progress indicator, then launches a
 * coroutine under defaultErrorHandler that rebuilds the input controls from the previous view
 * model plus the one changed value. Every change except sharing also regenerates the sessions.
 * Session generation goes through one ReadingPlanManager held in the companion object, and the
 * schedule is first turned into a frequency mode and day set by scheduleToFrequency. The two
 * suspend update methods pass this presenter to functions of the same name. Starting a plan hands
 * the model to StartReadingPlan, and navigateToPlan finishes the flow on the main dispatcher.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.commonlogos.readingplan.viewinterface.INewReadingPlanView
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyDays
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyMode
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.DateUtility

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class NewReadingPlanPresenter(
    val context: Context,
    val view: INewReadingPlanView) :
    PresenterBase(view) {

    /**
     * With a null resourceId the launched block does nothing, so nothing in this method hides the
     * sessions progress bar it has just shown.
     */
    fun preload(resourceId: String?, templatePlanId: String?) {
        view.sessionsProgressBarVisible(true)

        launch(defaultErrorHandler) {
            if (resourceId != null) {
                // A fresh screen starts with these defaults: unscheduled, an empty sharing group,
                // and today as the start date.
                showResourceAndCheckForTemplatePlan(this@NewReadingPlanPresenter,
                    resourceId,
                    templatePlanId,
                    ScheduleModel.UNSCHEDULED,
                    SharingGroup(),
                    DateUtility.getToday())
            }
        }
    }

    fun selectResource() {
        view.selectResource()
    }

    /**
     * The previous model's template id, schedule, sharing and start date are passed on, so the new
     * resource is shown with the settings already chosen.
     */
    fun resourceSelected(resourceId: String, previousModel: NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)

        launch(defaultErrorHandler) {
            showResourceAndCheckForTemplatePlan(this@NewReadingPlanPresenter,
                resourceId, previousModel.planTemplate?.templateId,
                previousModel.schedule, previousModel.sharing, previousModel.startDate)
        }
    }

    fun selectTemplatePlan(resourceId: String) {
        view.selectTemplatePlan(resourceId)
    }

    fun templatePlanSelected(
        newTemplatePlan: ReadingPlanTemplate, prevModel: NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)

        launch(defaultErrorHandler) {
            val resourceInfo = prevModel.resourceInfo
            // Both updates need resource info, so without a resource selected nothing is redrawn.
            // The controls update finishes before the sessions are generated.
            if (resourceInfo != null) {
                updateInputControlsView(
                    resourceInfo, newTemplatePlan, prevModel.schedule, prevModel.sharing, prevModel.startDate)
                updateSessionsView(
                    generateReadingSessions(resourceInfo, newTemplatePlan, prevModel.schedule, prevModel.startDate))
            }
        }
    }

    fun changeSchedule() {
        view.selectSchedule()
    }

    fun changeSharing() {
        view.selectSharing()
    }

    fun scheduleChanged(newSchedule: ScheduleModel, prevModel: NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)

        launch(defaultErrorHandler) {
            val resourceInfo = prevModel.resourceInfo
            val planTemplate = prevModel.planTemplate
            if (resourceInfo != null && planTemplate != null) {
                // This child launch lets the controls update run alongside session generation in
                // the outer coroutine. The outer job completes only after this child has finished.
                launch {
                    updateInputControlsView(
                        resourceInfo, planTemplate, newSchedule, prevModel.sharing, prevModel.startDate)
                }
                updateSessionsView(
                    generateReadingSessions(resourceInfo, planTemplate, newSchedule, prevModel.startDate))
            }
        }
    }

    /**
     * No sessions progress bar is shown because the sessions list is unchanged. A null
     * resourceInfo or planTemplate is passed through, which the nullable parameters of
     * updateInputControlsView accept.
     */
    fun sharingChanged(sharingGroup: SharingGroup, prevModel: NewReadingPlanViewModel) {
        // We don't need to regenerate the Sessions when the sharing changed
        launch(defaultErrorHandler) {
            updateInputControlsView(
                prevModel.resourceInfo,
                prevModel.planTemplate,
                prevModel.schedule,
                sharingGroup,
                prevModel.startDate
            )
        }
    }

    fun selectStartDate() {
        view.selectStartDate()
    }

    fun startDateChanged(newStartDate: Date, prevModel: NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)

        launch(defaultErrorHandler) {
            val resourceInfo = prevModel.resourceInfo
            val planTemplate = prevModel.planTemplate
            if (resourceInfo != null && planTemplate != null) {
                updateInputControlsView(
                    resourceInfo, planTemplate, prevModel.schedule, prevModel.sharing, newStartDate)
                updateSessionsView(
                    generateReadingSessions(resourceInfo, planTemplate, prevModel.schedule, newStartDate))
            }
        }
    }

    /**
     * This shows the full-screen progress bar, not the sessions one. navigateToPlan hides it once
     * StartReadingPlan reports a created plan.
     */
    fun startReadingPlan(model: NewReadingPlanViewModel) {
        view.progressBarVisible(true)

        launch(defaultErrorHandler) {
            StartReadingPlan(this@NewReadingPlanPresenter, model).execute()
        }
    }

    internal fun navigateToPlan(readingPlan: IReadingPlanDocument) {
        // View calls are made on the main dispatcher, whatever thread StartReadingPlan finishes
        // on.
        launch(Dispatchers.Main) {
            view.navigateToNewReadingPlan(readingPlan)
            view.progressBarVisible(false)
        }
    }

    /**
     * coroutineScope does not return until every child started inside the delegate has finished.
     * The Job the delegate yields is then handed back to the caller.
     */
    internal suspend fun updateInputControlsView(
        resourceInfo: IResourceInfo?,
        templatePlan: ReadingPlanTemplate?,
        schedule: ScheduleModel,
        sharingGroup: SharingGroup,
        startDate: Date
    ): Job {
        return coroutineScope {
            updateInputControlsView(this@NewReadingPlanPresenter, resourceInfo, templatePlan, schedule, sharingGroup, startDate)
        }
    }

    /**
     * Suspends until the delegated view update and any coroutines it starts have completed.
     */
    internal suspend fun updateSessionsView(sessions: List<SessionInfo>?) {
        coroutineScope {
            updateSessionsView(this@NewReadingPlanPresenter, sessions)
        }
    }

    internal fun generateReadingSessions(
        resourceInfo: IResourceInfo,
        templatePlan: ReadingPlanTemplate,
        schedule: ScheduleModel,
        startDate: Date) : List<SessionInfo> {

        val frequency = scheduleToFrequency(schedule)

        // frequency.first is the mode and frequency.second is the day set. Both come from the same
        // ScheduleModel, so the generated sessions follow the schedule shown in the controls.
        val sessions = readingPlanManager.generateSessionsForTemplate(
            resourceInfo.resourceId,
            templatePlan.templateId,
            startDate,
            frequency.first,
            frequency.second)

        // A null result from the manager becomes a MessageException with localized text. Callers
        // run this inside launch(defaultErrorHandler), so the exception goes to that handler
        // rather than producing an empty list.
        return sessions?.sessions ?: throw MessageException(getString(R.string.reading_plan_generation_error))
    }

    /**
     * Returns the list it was given, not a new one. Any new dates come from what scheduleReadings
     * does to those same session objects, with null as its first argument.
     */
    internal fun adjustSessionDates(
        sessions: List<SessionInfo>,
        schedule: ScheduleModel,
        startDate: Date) : List<SessionInfo> {

        val frequency = scheduleToFrequency(schedule)

        readingPlanManager.scheduleReadings(
            null,
            sessions,
            startDate,
            frequency.first,
            frequency.second)

        return sessions;
    }

    internal fun scheduleToFrequency(
        schedule: ScheduleModel): Pair<ReadingPlanFrequencyMode, ReadingPlanFrequencyDays> {

        // Unscheduled and everyDay both map to EveryDay. For example, everyDay false with
        // everyWeekday true gives EveryWeekday, and all three false gives SpecificDay.
        val frequency = if (schedule.unscheduled || schedule.everyDay) {
            ReadingPlanFrequencyMode.EveryDay
        } else if (schedule.everyWeekday) {
            ReadingPlanFrequencyMode.EveryWeekday
        } else {
            ReadingPlanFrequencyMode.SpecificDay
        }

        // The day set is always built from all seven flags, Sunday first, even when the mode is
        // EveryDay or EveryWeekday.
        val days: ReadingPlanFrequencyDays = ReadingPlanFrequencyDays.from(
            schedule.sunday, schedule.monday, schedule.tuesday, schedule.wednesday,
            schedule.thursday, schedule.friday, schedule.saturday)

        return frequency to days
    }

    /**
     * Only the four fields in RESOURCE_FIELDS are requested from the library catalog, so other
     * fields of the returned ResourceInfo cannot be relied on.
     */
    internal fun getResourceInfo(
        resourceId: String): ResourceInfo? {
        return CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
    }

    companion object {

        /**
         * Companion members are shared by every presenter instance. They are resolved once, when
         * the companion object is first initialized.
         */
        private val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()

        internal val readingPlanClient = ReadingPlanClient()

        internal val templatesUtil = TemplatesUtil()

        private var RESOURCE_FIELDS: ResourceFieldSet = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.TYPE)
    }
}
