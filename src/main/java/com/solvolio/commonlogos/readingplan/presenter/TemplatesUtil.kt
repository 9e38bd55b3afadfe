/*
 * Supplies reading-plan templates: the full list, a lookup by id, and a default for a library
 * resource. Each template call opens a ReadingPlanTemplateService and closes it through use. The
 * list adds a built-in all-Bible entry and sorts everything by title. For the default, Bible-like
 * resources map to that shared entry; others get a new template named after the resource.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplateService
import com.solvolio.utility.AlphanumComparator

class TemplatesUtil {

    fun loadAvailableTemplates(): MutableList<ReadingPlanTemplate> {
        val listModels: MutableList<ReadingPlanTemplate> = ReadingPlanTemplateService().use {
            it.templates
        }

        // Adds the same shared all-Bible instance on every call, before sorting, so it appears in
        // title order.
        listModels.add(ALL_BIBLE_TEMPLATE)

        listModels.sortWith(Comparator { model1, model2 ->
            AlphanumComparator.compare(model1.title, model2.title)
        })

        return listModels
    }

    fun getTemplate(templateId: String): ReadingPlanTemplate? {
        return ReadingPlanTemplateService().use {
            it.getTemplate(templateId)
        }
    }

    fun getDefaultTemplate(resourceId: String): ReadingPlanTemplate? {
        // Returns null when the catalog has no info for resourceId.
        return CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)?.let {
            if (IResourceInfoUtility.isBibleLike(it))
                ALL_BIBLE_TEMPLATE
            else
                ReadingPlanTemplate().apply {
                    this.title = it.title
                    this.description = it.title
                    this.templateId = null
                }
        }
    }

    companion object {
        /**
         * Built once when the companion loads, so its title is resolved then; every caller gets
         * this same mutable object.
         */
        val ALL_BIBLE_TEMPLATE = ReadingPlanTemplate().apply {
            val allBibleTitleId = R.string.reading_plan_template_all_bible_title

            title = getString(allBibleTitleId)
            description = getString(allBibleTitleId)
            templateId = null
        }

        /**
         * Limits the catalog lookup to id, type and title.
         */
        private var RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.TYPE,
            ResourceField.TITLE
        )
    }
}
