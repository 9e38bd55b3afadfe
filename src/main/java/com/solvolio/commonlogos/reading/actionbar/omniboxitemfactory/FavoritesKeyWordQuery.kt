/*
 * Splits the typed text into words and asks FavoritesManager for favorites matching each word
 * wrapped in % wildcards. It keeps only valid favorites whose titles contain every word, ignoring
 * case, then sorts them and takes the first few.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager

/**
 * The favorites whose titles hold every word of the typed text, by title, at most three.
 */
class FavoritesKeyWordQuery(val inputText: String) {
    private val favoriteTypeHelper = FavoriteTypeHelper()

    fun getFavorites(): List<FavoriteItem> {
        // For example, "  grace  law " gives ["grace", "law"]. The filter drops the lone empty
        // string that splitting blank text leaves.
        val words = inputText.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) {
            return emptyList()
        }
        // The store's matches are checked again, so each word must appear in the title regardless
        // of case.
        return FavoritesManager.getInstance().getFavoritesLike(emptyList(), words.map { "%$it%" })
            .filter(favoriteTypeHelper::isValidFavorite)
            .filter { favorite -> words.all { favorite.title.contains(it, ignoreCase = true) } }
            .sorted()
            .take(RESULT_LIMIT)
    }

    private companion object {
        const val RESULT_LIMIT = 3
    }
}
