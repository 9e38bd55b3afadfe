/*
 * Sorts favorites by the type string their app command holds. isValidFavorite accepts the seven
 * plain types in VALID_TYPES, or a "Guides" type whose TemplateName is one of the five in
 * VALID_GUIDE_TYPES. getIconFor maps those same types and templates to menu drawables. Both
 * methods read the same two app command entries, but the sets and the icon switch are separate
 * lists, so a new type has to be added to both.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.util.Log
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.FavoriteItem

internal class FavoriteTypeHelper {

    /** Check if the type of the Favorite is one of the supported types.
     * To quickly make sure only valid items are shown.
     */
    fun isValidFavorite(favorite: FavoriteItem): Boolean {
        val type = favorite.appCommand.get("")
        // "Guides" is not in VALID_TYPES, so it is valid only through the second test. For
        // example, Guides with TemplateName "TopicGuide" passes, while Guides with an unlisted
        // template fails.
        return VALID_TYPES.contains(type) ||
                (type == "Guides" && VALID_GUIDE_TYPES.contains(favorite.appCommand.get("TemplateName")))
    }

    /** Get the drawable resource for the given Favorite, or null if there is none for its type.
     */
    fun getIconFor(favorite: FavoriteItem): Int? {
        val type = favorite.appCommand.get("")
        // An unknown type or guide template returns null and writes a debug log, so callers must
        // handle a missing icon.
        return when (type) {
            "Search" -> R.drawable.ic_menu_search
            "Sermon" -> R.drawable.ic_menu_sermon_document
            "ComparisonTool" -> R.drawable.ic_menu_text_compare
            "Resource" -> R.drawable.ic_menu_library
            "Clippings" -> R.drawable.ic_menu_clipping_document
            "Factbook" -> R.drawable.ic_menu_factbook
            "ReadingPlan" -> R.drawable.ic_menu_reading_plan
            "Guides" -> when (favorite.appCommand.get("TemplateName")) {
                "TextComparison" -> R.drawable.ic_menu_text_compare
                "BibleWordStudy" -> R.drawable.ic_menu_bible_word_study
                "TopicGuide" -> R.drawable.ic_menu_topic_guide
                "ExegeticalGuide" -> R.drawable.ic_menu_exegetical_guide
                "PassageGuide" -> R.drawable.ic_menu_passage_guide
                else -> null.also { Log.d(TAG, "No icon for guide type ${favorite.appCommand.get("TemplateName")}") }
            }
            else -> null.also { Log.d(TAG, "No icon for Favorite type $type") }
        }
    }

    companion object {

        private const val TAG = "FavoritesHelper"

        private val VALID_TYPES = setOf(
                "Clippings",
                "ComparisonTool",
                "Factbook",
                "ReadingPlan",
                "Resource",
                "Search",
                "Sermon"
        )

        /**
         * These are TemplateName values, checked only when the type is "Guides".
         */
        private val VALID_GUIDE_TYPES = setOf(
                "PassageGuide",
                "ExegeticalGuide",
                "TextComparison",
                "TopicGuide",
                "BibleWordStudy"
        )
    }

}
