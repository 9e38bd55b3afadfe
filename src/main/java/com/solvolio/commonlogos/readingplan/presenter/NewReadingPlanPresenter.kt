package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanSessionDetailsViewModel
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanSessionsItemViewModel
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
     * Nothing is loaded when resourceId is null.
     */
    fun preload(resourceId: String?, templatePlanId: String?) {
        view.sessionsProgressBarVisible(true)

        launch(getDefaultErrorHandler()) {
            if (resourceId != null) {
                showResourceAndCheckForTemplatePlan(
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
     * The previous template, schedule, sharing and start date carry over to the new resource. The
     * template id is kept only if the new resource has a template with that id.
     */
    fun resourceSelected(resourceId: String, previousModel: NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)

        launch(getDefaultErrorHandler()) {
            showResourceAndCheckForTemplatePlan(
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

        launch(getDefaultErrorHandler()) {
            // Without a selected resource nothing is regenerated.
            val resourceInfo = prevModel.resourceInfo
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

        launch(getDefaultErrorHandler()) {
            val resourceInfo = prevModel.resourceInfo
            val planTemplate = prevModel.planTemplate
            if (resourceInfo != null && planTemplate != null) {
                // The input controls rebind as a child coroutine while the sessions are generated,
                // so the two run concurrently. The outer coroutine ends only after both finish.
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
     * Resource and template are passed through even when null, so a sharing change before anything
     * is selected still rebinds the controls.
     */
    fun sharingChanged(sharingGroup: SharingGroup, prevModel: NewReadingPlanViewModel) {
        // We don't need to regenerate the Sessions when the sharing changed
        launch(getDefaultErrorHandler()) {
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

        launch(getDefaultErrorHandler()) {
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

    fun startReadingPlan(model: NewReadingPlanViewModel) {
        view.progressBarVisible(true)

        launch(getDefaultErrorHandler()) {
            val readingPlan = readingPlanClient.createReadingPlan(model)
            navigateToPlan(readingPlan)
        }
    }

    private fun navigateToPlan(readingPlan: IReadingPlanDocument) {
        // Navigation and hiding the progress bar must run on the main thread after the plan is
        // created.
        launch(Dispatchers.Main) {
            view.navigateToNewReadingPlan(readingPlan)
            view.progressBarVisible(false)
        }
    }

    private suspend fun showResourceAndCheckForTemplatePlan(
        resourceId: String,
        templatePlanId: String?,
        schedule: ScheduleModel,
        sharing: SharingGroup,
        startDate: Date
    ) {
        coroutineScope {
            val resourceInfo: IResourceInfo? = getResourceInfo(resourceId)

            if (resourceInfo != null) {

                val templatePlans = readingPlanClient.getTemplates(resourceId)
                // A requested template id is used only if this resource's templates contain it. If
                // the id is null or not found, the best match for the current schedule and sharing
                // is used instead.
                var templatePlan = templatePlans.getTemplate(templatePlanId)
                if (templatePlan == null) {
                    templatePlan = templatesUtil.getBestMatch(
                        templatePlans,
                        resourceInfo,
                        schedule,
                        sharing,
                        context)

                    if (templatePlan != null) {
                        updateInputControlsView(resourceInfo, templatePlan, schedule, sharing, startDate)
                        updateSessionsView(generateReadingSessions(resourceInfo, templatePlan, schedule, startDate))
                    } else {
                        // No templates found for the selected resource
                        coroutineScope {
                            // With no template available, the schedule is reset to UNSCHEDULED,
                            // the session list is cleared and starting is blocked by hiding the
                            // start button.
                            updateInputControlsView(resourceInfo, null, ScheduleModel.UNSCHEDULED, sharing, startDate)
                            updateSessionsView(null)
                            view.startButtonVisible(false)
                        }
                    }
                } else {
                    // Use the requested template plan
                    updateInputControlsView(resourceInfo, templatePlan, schedule, sharing, startDate)
                    updateSessionsView(generateReadingSessions(resourceInfo, templatePlan, schedule, startDate))
                }
            }
        }
    }

    private suspend fun updateInputControlsView(
        resourceInfo: IResourceInfo?,
        templatePlan: ReadingPlanTemplate?,
        schedule: ScheduleModel,
        sharingGroup: SharingGroup,
        startDate: Date
    ): Job {
        return coroutineScope {
            // update input controls view
            val resourcesFlag = (resourceInfo != null)
            val resourceTitle = resourceInfo?.title ?: getString(R.string.choose_a_resource)
            val planDetails = "TASK DESC"
            val scheduleDetails = getString(R.string.schedule_selection)
            val sharingDetails = sharingGroup.getDisplayText(context)

            // Only the binding is switched to Main; the display strings above are built on the
            // caller's dispatcher. Because coroutineScope waits for its children, the returned Job
            // has already completed.
            launch(Dispatchers.Main) {
                view.bindViewModel(
                    NewReadingPlanViewModel(
                        resourceInfo,
                        resourcesFlag,
                        resourceTitle,

                        templatePlan,
                        planDetails,
                        schedule,
                        scheduleDetails,
                        sharingGroup,
                        sharingDetails,
                        startDate))
            }
        }
    }

    private suspend fun updateSessionsView(sessions: List<SessionInfo>?) {
        coroutineScope {

            val content = ArrayList<NewReadingPlanSessionsItemViewModel>()
            // Null and empty input both produce an empty list, so the view is always updated and
            // any earlier sessions are cleared.
            if (sessions?.isNotEmpty() == true) {

                sessions.forEach { session ->

                    // Add sessions details
                    content.add(NewReadingPlanSessionDetailsViewModel(session, context))
                }
            }

            view.updateSessions(content)
        }
    }

    private fun generateReadingSessions(
        resourceInfo: IResourceInfo,
        templatePlan: ReadingPlanTemplate,
        schedule: ScheduleModel,
        startDate: Date) : List<SessionInfo> {

        val frequency = scheduleToFrequency(schedule)

        val sessions = readingPlanManager.generateSessionsForTemplate(
            resourceInfo.resourceId,
            templatePlan.templateId,
            startDate,
            frequency.first,
            frequency.second)

        // A null result from the manager becomes a MessageException with localized text. Callers
        // run this inside launch(getDefaultErrorHandler()), so the exception goes to that handler
        // rather than producing an empty list.
        return sessions?.sessions ?: throw MessageException(getString(R.string.reading_plan_generation_error))
    }

    private fun adjustSessionDates(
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

    private fun scheduleToFrequency(
        schedule: ScheduleModel): Pair<ReadingPlanFrequencyMode, ReadingPlanFrequencyDays> {

        // An unscheduled plan is generated as if it ran every day. The seven day flags are passed
        // with every mode, not only with SpecificDay.
        val frequency = if (schedule.unscheduled || schedule.everyDay) {
            ReadingPlanFrequencyMode.EveryDay
        } else if (schedule.everyWeekday) {
            ReadingPlanFrequencyMode.EveryWeekday
        } else {
            ReadingPlanFrequencyMode.SpecificDay
        }

        val days: ReadingPlanFrequencyDays = ReadingPlanFrequencyDays.from(
            schedule.sunday, schedule.monday, schedule.tuesday, schedule.wednesday,
            schedule.thursday, schedule.friday, schedule.saturday)

        return frequency to days
    }

    private fun getResourceInfo(
        resourceId: String): ResourceInfo? {
        return CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
    }

    companion object {

        /**
         * Shared by all presenter instances and created once, when the class is first used.
         */
        private val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()

        private val readingPlanClient = ReadingPlanClient()

        private val templatesUtil = TemplatesUtil()

        /**
         * Only these fields are requested from the catalog; the title is what the view displays.
         */
        private var RESOURCE_FIELDS: ResourceFieldSet = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.TYPE)
    }
}
