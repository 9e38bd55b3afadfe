package com.solvolio.commonlogos.reading

import com.solvolio.commonlogos.guides.GuideKey
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.TopicGuideKey
import com.solvolio.utility.ParametersDictionary

/**
 * Opens a guide panel on a key, optionally in a given resource and with the caller's navigation arguments.
 */
data class GuidePanelArguments(
    val resourceId: String?,
    val guideKey: GuideKey?,
    val panelNavigationArguments: ReadingPanelNavigationArguments?
) : ReadingPanelArguments() {
    companion object {
        private val PANEL_KIND_BY_TEMPLATE_NAME = mapOf(
            "PassageGuide" to ReadingPanelKind.PASSAGE_GUIDE,
            "ExegeticalGuide" to ReadingPanelKind.EXEGETICAL_GUIDE,
            "TextComparison" to ReadingPanelKind.TEXT_COMPARISON_GUIDE,
            "BibleWordStudy" to ReadingPanelKind.WORD_STUDY_GUIDE,
            "TopicGuide" to ReadingPanelKind.TOPIC_GUIDE
        )

        /**
         * The panel kind and arguments of a saved "Guides" section ("TemplateName" and "Key"), or null
         * when the template is unknown; without a key the guide opens on its empty state.
         */
        @JvmStatic
        fun createFromLogos4FavoritesItemDictionary(settings: ParametersDictionary): Pair<ReadingPanelKind, GuidePanelArguments>? {
            val panelKind = PANEL_KIND_BY_TEMPLATE_NAME[settings["TemplateName"]] ?: return null
            var guideKey = settings["Key"]?.let { GuideKey.create(it) }
            if (panelKind == ReadingPanelKind.TOPIC_GUIDE && guideKey is ReferenceGuideKey && guideKey !is TopicGuideKey) {
                guideKey = TopicGuideKey(guideKey.reference)
            }
            return Pair(panelKind, GuidePanelArguments(settings["ResourceId"], guideKey, null))
        }
    }
}
