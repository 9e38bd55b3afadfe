/*
 * Turns the template name stored in a settings dictionary into the title, icon and document flag
 * that NonResourceInfo carries for display. The single method reads the name, runs it through a
 * `when` over the known template names, and builds the result from whatever that branch set.
 * Localized titles come from the application context through getString, so a context must be
 * available before this is called. Unknown names fall through with their raw name as title, a
 * transparent icon and document set to false.
 */
package com.solvolio.digitallibrary

import com.solvolio.commonlogos.R
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

object NonResourceInfoUtility {
    fun getNonResourceInfo(settings: ParametersDictionary): NonResourceInfo {
        // The value under "TemplateName" wins, then the value under the empty key, then an empty
        // string; an empty or unknown name matches no branch below.
        var title: String = settings["TemplateName"] ?: settings[""] ?: ""
        var icon = android.R.color.transparent
        var document = false

        // Branches that leave title alone, namely Notes, Clippings and Sermon, return the raw
        // template name, such as "Notes", as the title.
        when(title) {
            "TextComparison" -> {
                title = getString(R.string.text_comparison)
                icon = R.drawable.worksheet_picker_text_comparison_icon
            }

            "Search" -> {
                title = getString(R.string.search)
                icon = R.drawable.worksheet_picker_search_icon
            }

            "BibleWordStudy" -> {
                title = getString(R.string.word_study)
                icon = R.drawable.worksheet_picker_bible_word_study_icon
            }

            "Notes" -> {
                icon = R.drawable.ic_menu_documents
                document = true
            }

            "Factbook" -> {
                title = getString(R.string.reports_feature_title)
                icon = R.drawable.ic_menu_factbook
                document = true
            }

            "ReferenceScannerResult" -> {
                title = getString(R.string.reference_scanner_results)
                icon = R.drawable.ic_menu_camera
                document = true
            }

            "Clippings" -> {
                icon = R.drawable.ic_menu_clipping_document
                document = true
            }

            "TopicGuide" -> {
                title = getString(R.string.topic_guide)
                icon = R.drawable.ic_menu_topic_guide
                document = true
            }

            "ExegeticalGuide" -> {
                title = getString(R.string.exegetical_guide)
                icon = R.drawable.worksheet_picker_exegetical_guide_icon
            }

            "ReadingPlan" -> {
                title = getString(R.string.reading_plan)
                icon = R.drawable.ic_menu_reading_plan
                document = true
            }

            "NotesTNG" -> {
                title = getString(R.string.notes)
                icon = R.drawable.ic_menu_notes
                document = true
            }

            "PassageList" -> {
                title = getString(R.string.passage_list)
                icon = R.drawable.ic_menu_passage_list_document
                document = true
            }

            "PassageGuide" -> {
                title = getString(R.string.passage_guide)
                icon = R.drawable.worksheet_picker_passage_guide_icon
            }

            "Sermon" -> {
                icon = R.drawable.ic_menu_sermon_document
                document = true
            }
        }

        return NonResourceInfo(title, icon, document)
    }

    /**
     * Resolves the resource through the global application context instead of a passed-in context,
     * so it fails if that context is not yet set.
     */
    private fun getString(stringId: Int): String {
        return ApplicationUtility.getApplicationContext().getString(stringId)
    }
}
