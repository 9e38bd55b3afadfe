/*
 * Turns a tab's ReadingFeatureArguments into a ParametersDictionary, or its string form, by
 * switching on the panel kind. Each branch checks that the panel arguments have the type it needs
 * and builds the matching app command or document dictionary from them. When the arguments have
 * the wrong type or lack the needed key, the result is null. Kinds with no branch throw
 * UnsupportedOperationException. Three private helpers share work across branches: document kinds,
 * reference-based guides and the topic guide each go through one.
 */
package com.solvolio.workspace.model

import android.util.Log

import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.WordGuideKey
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.reading.DocumentPanelArguments
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.ExegeticalGuideAppCommand
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.GuideAppCommand
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.navigation.PassageGuideAppCommand
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.navigation.TextComparisonAppCommand
import com.solvolio.navigation.TopicGuideAppCommand
import com.solvolio.notes.model.NotesPanelArguments
import com.solvolio.utility.ParametersDictionary

/**
 * Maps the reading feature arguments of a tab to worksheet settings.
 */
class WorksheetSettingsMapper {

    /**
     * Gives null whenever the dictionary mapping gives null; otherwise it returns the dictionary's
     * string form.
     */
    fun worksheetSettingsFromReadingFeatureArguments(readingFeatureArguments: ReadingFeatureArguments): String? {
        return parametersDictionaryFromReadingFeatureArguments(readingFeatureArguments)?.toString()
    }

    fun parametersDictionaryFromReadingFeatureArguments(readingFeatureArguments: ReadingFeatureArguments): ParametersDictionary? {
        when (readingFeatureArguments.panelKind) {
            // A null panel kind is treated as a resource. A missing or unparsable requestUri gives
            // null, and the inline search values stay null unless the arguments are
            // ResourcePanelArguments.
            ReadingPanelKind.RESOURCE, null -> {
                val uri = LogosResUri.tryCreate(readingFeatureArguments.requestUri ?: return null) ?: return null
                val inlineSearchQuery = (readingFeatureArguments.panelArguments as? ResourcePanelArguments)?.inlineSearchQuery
                val referenceRangeTitle = (readingFeatureArguments.panelArguments as? ResourcePanelArguments)?.inlineSearchReferenceRangeTitle
                return Logos4AppCommandUtility.parametersDictionaryFromLogosResUriInlineSearch(uri, inlineSearchQuery, referenceRangeTitle)
            }
            ReadingPanelKind.MEDIA_OVERVIEW -> {
                val arguments = readingFeatureArguments.panelArguments as? ResourcePanelArguments
                // Only the requested resource id is passed; the other two command inputs are left
                // null.
                return arguments?.let {
                    ResourcePanelUtility.createLogos4AppCommand(it.requestedResourceId, null, null)
                }
            }
            ReadingPanelKind.READING_PLAN_DOCUMENT -> {
                return parametersForDocument(readingFeatureArguments, "ReadingPlan")
            }
            ReadingPanelKind.SERMON_DOCUMENT -> {
                return parametersForDocument(readingFeatureArguments, "Sermon")
            }
            ReadingPanelKind.CLIPPINGS_DOCUMENT -> {
                return parametersForDocument(readingFeatureArguments, "Clippings")
            }
            ReadingPanelKind.PASSAGE_LIST_DOCUMENT -> {
                return parametersForDocument(readingFeatureArguments, "PassageList")
            }
            ReadingPanelKind.PRAYERS -> {
                val panelArguments = readingFeatureArguments.panelArguments
                // With a document id the type is "PrayerList", without one it is "Prayers"; any
                // other argument type falls through to the final null.
                if (panelArguments is DocumentPanelArguments) {
                    return if (panelArguments.documentId != null) {
                        parametersForDocument(readingFeatureArguments, "PrayerList")
                    } else {
                        parametersForDocument(readingFeatureArguments, "Prayers")
                    }
                }
                if (panelArguments is PrayersFeatureArguments) {
                    return PrayersAppCommand(panelArguments).save()
                }
            }
            ReadingPanelKind.TOPIC_GUIDE -> {
                // Gives null only when the arguments are not GuidePanelArguments; a missing guide
                // key still yields an unloaded command.
                return populateGuideAppCommand(readingFeatureArguments, TopicGuideAppCommand())?.save()
            }
            ReadingPanelKind.WORD_STUDY_GUIDE -> {
                val guideKey = (readingFeatureArguments.panelArguments as? GuidePanelArguments)?.guideKey
                // Any other kind of guide key falls through to the final null.
                if (guideKey is WordGuideKey) {
                    return BibleWordStudyAppCommand().let {
                        it.word = guideKey.word
                        it.lemma = guideKey.lemma
                        it.wordNumber = guideKey.wordNumber
                        it.save()
                    }
                }
            }
            ReadingPanelKind.PASSAGE_GUIDE -> {
                // Passage, text comparison and exegetical guides all need a ReferenceGuideKey's
                // reference string and return null without one.
                val reference = guideReferenceFrom(readingFeatureArguments)
                return reference?.let { PassageGuideAppCommand(it).save() }
            }
            ReadingPanelKind.TEXT_COMPARISON_GUIDE -> {
                val reference = guideReferenceFrom(readingFeatureArguments)
                return reference?.let { TextComparisonAppCommand(it).save() }
            }
            ReadingPanelKind.EXEGETICAL_GUIDE -> {
                val reference = guideReferenceFrom(readingFeatureArguments)
                return reference?.let { ExegeticalGuideAppCommand(it).save() }
            }
            ReadingPanelKind.FACTBOOK -> {
                return (readingFeatureArguments.panelArguments as? ReportsPanelArguments)?.let { FactbookAppCommand.fromFeatureArguments(it).save() }
            }
            ReadingPanelKind.NOTES_TNG -> {
                return (readingFeatureArguments.panelArguments as? NotesPanelArguments)?.let { NotesAppCommand(it).save() }
            }
            ReadingPanelKind.SEARCH -> {
                val panelArguments = readingFeatureArguments.panelArguments
                if (panelArguments is SearchSettings) {
                    return SearchAppCommand(panelArguments).save()
                }
            }
            else -> {
                // Covers every panel kind not listed above, so adding a kind to ReadingPanelKind
                // makes this path throw until a branch is added.
                throw UnsupportedOperationException("Not implemented yet $readingFeatureArguments")
            }
        }
        // Reached only by the PRAYERS, WORD_STUDY_GUIDE and SEARCH branches when their argument
        // type checks fail.
        return null
    }

    /**
     * DocumentPanelArguments give a dictionary tagged with logos4Type and the document id under
     * "Id". ReadingPlanFeatureArguments ignore logos4Type and go through ReadingPlanAppCommand, so
     * every document kind can carry reading plan arguments.
     */
    private fun parametersForDocument(readingFeatureArguments: ReadingFeatureArguments, logos4Type: String): ParametersDictionary? {
        return when (val panelArguments = readingFeatureArguments.panelArguments) {
            is DocumentPanelArguments -> ParametersDictionary("", logos4Type, "Id", panelArguments.documentId)
            is ReadingPlanFeatureArguments -> ReadingPlanAppCommand(panelArguments).save()
            else -> null
        }
    }

    /**
     * The guide key's saved form is loaded into the given command; the return inside with exits
     * the function with that command.
     */
    private fun populateGuideAppCommand(request: ReadingFeatureArguments, command: GuideAppCommand): GuideAppCommand? {
        val panelArguments = request.panelArguments
        return if (panelArguments is GuidePanelArguments) {
            with (command) {
                panelArguments.guideKey?.let { load(it.save()) }
                return this
            }
        } else {
            Log.i("WorksheetSettingsMapper", "Unhandled feature: ${request.panelKind}")
            null
        }
    }

    /**
     * Returns the saved reference string only for GuidePanelArguments holding a ReferenceGuideKey;
     * every other case is logged with the panel kind and gives null.
     */
    private fun guideReferenceFrom(request: ReadingFeatureArguments): String? {
        val panelArguments = request.panelArguments
        if (panelArguments is GuidePanelArguments) {
            val guideKey = panelArguments.guideKey
            if (guideKey is ReferenceGuideKey) {
                return guideKey.reference.saveToString()
            }
        }
        Log.i("WorksheetSettingsMapper", "Reference not found: ${request.panelKind}")
        return null
    }

    companion object
}
