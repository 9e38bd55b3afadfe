/*
 * Reads reading plan templates through a week-long DtoCache, and creates and renames reading plan
 * documents. getPlanTemplates answers from the unexpired cache first. Failing that, it returns the
 * expired cache and refreshes it in the background. With no cache at all, it fetches directly off
 * the UI thread, or starts a background fetch and returns an empty list on the UI thread.
 * fetchAndCache is the single path that calls the template service. It appends the whole-Bible
 * template, sorts, and saves the result. Both createReadingPlan overloads follow the same order:
 * make a document, set its range by whether the template has an id, give it a unique title, save
 * it, then save again only when schedule generation reports true.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import android.util.Log

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString as getResourceString
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyDays
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyMode
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplateService
import com.solvolio.utility.AlphanumComparator
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility

import java.util.Date

import kotlinx.coroutines.launch

internal class ReadingPlanClient : CoroutineScopeBase() {
    companion object {
        // Template covering the whole Bible; it has no template id
        private val ALL_BIBLE_TEMPLATE = ReadingPlanTemplate().apply {
            title = getString(R.string.reading_plan_template_all_bible_title)
            description = getString(R.string.reading_plan_template_all_bible_title)
            templateId = null
        }
    }

    private val dtoCache = DtoCache<ReadingPlanTemplateListDto>(
        "com.solvolio.commonlogos.homepage.domain.client.ReadingPlanClient",
        "ReadingPlanTemplateList",
        ReadingPlanTemplateListDto::class.java)

    /**
     * The lock covers only the cache checks and the direct fetch on a worker thread; fetches
     * started with launch run outside it.
     */
    @Synchronized
    fun getPlanTemplates(): List<ReadingPlanTemplate> {
        val dtoFromUnexpiredCache = dtoCache.unexpiredCachedDto
        if (dtoFromUnexpiredCache != null) {
            return dtoFromUnexpiredCache.readingPlanTemplateList
        }
        // For example, an entry saved eight days ago has passed its seven-day expiry. Callers
        // still get it at once, while a coroutine replaces it.
        val dtoFromExpiredCache = dtoCache.expiredCachedDto
        if (dtoFromExpiredCache != null) {
            launch(defaultErrorHandler) {
                fetchAndCache()
            }
            return dtoFromExpiredCache.readingPlanTemplateList
        }
        if (!ThreadUtility.isUIThread()) {
            // This blocks the calling thread for the network call; fetchAndCache returns null when
            // offline, which becomes an empty list.
            return fetchAndCache() ?: listOf()
        } else {
            Log.e("ReadingPlanClient", "Cannot make remote request on UI thread")
            // The background fetch fills the cache, so a later call on any thread can return
            // templates instead of this empty list.
            launch(defaultErrorHandler) {
                fetchAndCache()
            }
            return listOf()
        }
    }

    /**
     * Warms the cache without returning anything; it does nothing while an unexpired entry exists.
     */
    fun cachePlanTemplates() {
        if (dtoCache.isExpiredOrEmpty) {
            launch(defaultErrorHandler) {
                fetchAndCache()
            }
        }
    }

    fun createReadingPlan(template: ReadingPlanTemplate) {
        // Returns before the plan exists; failures go to defaultErrorHandler rather than the
        // caller.
        launch(defaultErrorHandler) {
            val documentManager = CommonLogosServices.getDocumentManager()!!
            val readingPlan = documentManager.makeNewDocument(ReadingPlanDocument.getDocumentKind()) as ReadingPlanDocument
            val readingPlanTitleWithTemplateName =
                getResourceString(R.string.reading_plan_template_title, template.title)
            // Passing the new document's own id and kind lets the title check treat this
            // document's existing title as no clash.
            val readingPlanTitle =
                CommonLogosServices.getDocumentManager()!!.generateUniqueDocumentTitle(
                    readingPlanTitleWithTemplateName,
                    readingPlan.documentInfo.documentId,
                    readingPlan.documentInfo.documentKind)

            if (template.templateId != null) {
                readingPlan.setRange(
                    false, null, template.title, false, template.templateId)
            } else {
                readingPlan.setRange(
                    true, null, template.title,false, null)
            }

            readingPlan.title = readingPlanTitle
            // The first save happens before schedule generation; the second save runs only when
            // generateScheduleForReadingPlan returns true.
            readingPlan.saveDocument()

            val readingPlanManager = CommonLogosServices.getReadingPlanManager()
            if (readingPlanManager.generateScheduleForReadingPlan(readingPlan, template.templateId)) {
                readingPlan.saveDocument()
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the first createReadingPlan overload.
     */
    fun renamePlan(readingPlanId: String, title: String) {
        val readingPlan =
            CommonLogosServices.getReadingPlanManager().getReadingPlan(readingPlanId)
        val readingPlanTitle =
            CommonLogosServices.getDocumentManager()!!.generateUniqueDocumentTitle(
                title,
                readingPlan.documentInfo.documentId,
                readingPlan.documentInfo.documentKind)
        readingPlan.title = readingPlanTitle
        readingPlan.saveDocument()
    }

    private fun fetchAndCache(): List<ReadingPlanTemplate>? {
        // When offline, the cache is left untouched, so an expired entry keeps being served.
        if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            val templates = loadAvailableTemplates()
            // Cache for one week
            val weekFromToday = Date(Date().time + (7 * 24 * 60 * 60 * 1000))
            dtoCache.saveToCache(ReadingPlanTemplateListDto(templates), weekFromToday)
            return templates
        }
        return null
    }

    private fun loadAvailableTemplates(): MutableList<ReadingPlanTemplate> {
        val service = ReadingPlanTemplateService()
        // use closes the service once templates are read; the list must be mutable for the add and
        // sort below.
        val templates = service.use { it.templates }
        templates.add(ALL_BIBLE_TEMPLATE)
        // Sorting after the add places the whole-Bible template by its title rather than at the
        // end.
        templates.sortWith { a, b -> AlphanumComparator.compare(a.title, b.title) }

        return templates
    }

    /**
     * Unlike the other overload, this one runs synchronously, sets resource and start date, passes
     * the frequency settings to schedule generation, and returns the document.
     */
    fun createReadingPlan(
        resource: IResourceInfo,
        template: ReadingPlanTemplate,
        title: String,
        frequencyMode: ReadingPlanFrequencyMode,
        frequencyDays: ReadingPlanFrequencyDays,
        startDate: Date): IReadingPlanDocument {

        val documentManager = CommonLogosServices.getDocumentManager()!!
        val readingPlanDocument = documentManager.makeNewDocument(
            ReadingPlanDocument.getDocumentKind()) as ReadingPlanDocument
        readingPlanDocument.setResourceId(resource.resourceId)
        readingPlanDocument.setStartDate(startDate)
        val readingPlanTitle =
            CommonLogosServices.getDocumentManager()!!.generateUniqueDocumentTitle(
                title,
                readingPlanDocument.documentInfo.documentId,
                readingPlanDocument.documentInfo.documentKind)

        if (template.templateId != null) {
            readingPlanDocument.setRange(
                false, null, template.title, false, template.templateId)
        } else {
            readingPlanDocument.setRange(
                true, null, template.title,false, null)
        }

        readingPlanDocument.title = readingPlanTitle
        readingPlanDocument.saveDocument()

        val readingPlanManager = CommonLogosServices.getReadingPlanManager()
        if (readingPlanManager.generateScheduleForReadingPlan(
            readingPlanDocument, template.templateId, frequencyMode, frequencyDays)){
            readingPlanDocument.saveDocument()
        }
        return readingPlanDocument
    }
}
