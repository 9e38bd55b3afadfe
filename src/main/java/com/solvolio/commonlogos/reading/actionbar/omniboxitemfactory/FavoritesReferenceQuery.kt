/*
 * Looks up favorites whose stored Bible reference overlaps the given reference, returning at most
 * three. getBookChapters expands the reference into book/chapter pairs, and each pair becomes a
 * wildcard pattern for favoritesManager.getFavoritesLike. The matches that pass isValidFavorite
 * have their app commands parsed into references by getReference. Only overlapping ones are kept,
 * sorted and cut to the limit. The favorites and data-type managers are companion singletons
 * shared by every instance.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IBibleReferenceRange
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

class FavoritesReferenceQuery(
    val reference: IBibleReference,
    val verseMapData: VerseMapData?
) {
    /**
     * One entry per chapter the query covers; the chapter stays a string, as the reference and the
     * verse map supply it.
     */
    data class BookChapter(val book: Int, val chapter: String?) {
        constructor(reference: IBibleReference) : this(reference.book, reference.chapter)
    }

    data class FavoriteAndReference(
        val favorite: FavoriteItem,
        val reference: IDataTypeReference?
    ) : Comparable<FavoriteAndReference> {
        /**
         * A null reference, or a null or zero comparison result, falls through to the favorites'
         * own ordering.
         */
        override fun compareTo(other: FavoriteAndReference): Int {
            reference?.compareToUnconvertedDataTypeReference(other.reference, false)?.let {
                if (it != 0) return it
            }
            // If the references are the same or incomparable, sort by favorite name
            return favorite.compareTo(other.favorite)
        }
    }

    companion object {
        private val favoritesManager = FavoritesManager.getInstance()
        private val dataTypeManager: IDataTypeManager =
            LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())

        private const val RESULT_LIMIT = 3
    }

    private val favoriteTypeHelper = FavoriteTypeHelper()

    fun getFavorites(): List<FavoriteItem> {
        // One pattern per chapter, so a three-chapter range sends three patterns to
        // getFavoritesLike.
        val bookChaptersStrings = getBookChapters(reference).map {
            createAppCommandLikeParam(it)
        }

        val matchingFavorites =
            favoritesManager.getFavoritesLike(bookChaptersStrings, emptyList())
                .filter(favoriteTypeHelper::isValidFavorite)

        val newFavoriteTypes = matchingFavorites.map {
            FavoriteAndReference(
                favorite = it,
                reference = getReference(it.appCommand)
            )
        }

        // Sorting runs before take, so the three kept are the earliest by reference rather than
        // the first returned by the query.
        return newFavoriteTypes
            .filter { it.reference != null }
            .filter { it.reference?.let { favoriteReference -> reference.intersectsWithConversion(favoriteReference) } ?: false }
            .sorted()
            .map { it.favorite }
            .take(RESULT_LIMIT)
    }

    /**
     * Prefers a direct "Reference" parameter and otherwise reads "ref" from the "Key" value parsed
     * as a nested parameter string; returns null when neither is present or loading fails.
     */
    private fun getReference(appCommand: ParametersDictionary): IDataTypeReference? {
        val referenceString = appCommand["Reference"]
        if (referenceString != null) {
            return dataTypeManager.tryLoadReference(referenceString)
        }

        val appCommandLike = appCommand["Key"]
        if (appCommandLike != null) {
            val parametersDictionary = ParametersDictionary(appCommandLike)

            val refString = parametersDictionary["ref"]
            if (refString != null) {
                return dataTypeManager.tryLoadReference(refString)
            }
        }

        return null
    }

    private fun getBookChapters(reference: IBibleReference): List<BookChapter> {
        if (reference is IBibleReferenceRange) {
            val startRef = reference.startReference as IBibleReference
            val endRef = reference.endReference as IBibleReference

            // Cross-book ranges or non-numeric chapters fall back to every chapter of each book
            // from start to end, taken from verseMapData; a null verseMapData yields no pairs.
            return if (startRef.book != endRef.book || !isInt(startRef.chapter) || !isInt(endRef.chapter)) {
                (startRef.book..endRef.book).flatMap { book ->
                    verseMapData?.getBookFromCanonicalBookNo(book)?.chapters
                        ?.map { BookChapter(book, it.number) } ?: emptyList()
                }
            } else {
                // Book 1, chapters 2 to 4, gives (1,"2"), (1,"3"), (1,"4").
                val chapterStart = startRef.chapter.toInt()
                val chapterEnd = endRef.chapter.toInt()
                val book = startRef.book
                (chapterStart..chapterEnd).map { BookChapter(book, it.toString()) }
            }
        } else {
            return listOf(BookChapter(reference))
        }
    }

    private fun createAppCommandLikeParam(it: BookChapter) =
        "%bible%.${it.book}.${it.chapter}%"

    /**
     * False for anything toInt rejects, such as "3a", "" or a value past the Int range.
     */
    fun isInt(text: String): Boolean {
        try {
            text.toInt()
            return true
        } catch (e: NumberFormatException) {
            return false
        }
    }
}
