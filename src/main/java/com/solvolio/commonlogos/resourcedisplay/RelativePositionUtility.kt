/*
 * Maps a fractional scroll position within a Bible or commentary resource to a reader-facing
 * location, using the verse map's books and chapters, where each chapter carries a relative
 * position and a last verse number. The reference, title and subtitle lookups share one walk. It
 * finds the first book whose last chapter starts at or past the position (or the final book), then
 * the first chapter at or past it, and interpolates between that chapter and the one before it.
 * findVerse does the interpolation, scaling the earlier chapter's verse count by how far the
 * position lies between the two chapter starts. The lookups differ in what they return: a
 * reference object, that reference rendered as text with an index title as fallback, or a chapter
 * subtitle that prefers a page milestone on local resources.
 */
package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IPageReference
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceRelativePositionIndex
import com.solvolio.digitallibrary.VerseMapBookEntryData
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.WorkState
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

class RelativePositionUtility {
    companion object {

        /**
         * Get best bibleref of bible/commentary books based on relativePosition
         */
        @JvmStatic
        fun findBibleReference(
            relativePosition: Float,
            book: VerseMapBookEntryData,
            prevChapter: VerseMapChapterEntryData,
            chapter: VerseMapChapterEntryData,
            verseMapData: VerseMapData?,
        ): IBibleReference? {
            if (verseMapData == null) return null

            // v counts verses of prevChapter from its start; e.g. prevChapter at 0.40 with 30
            // verses, chapter at 0.50 and position 0.45 give 30 * 0.5 = 15.
            val v = findVerse(relativePosition, prevChapter, chapter)
            // A verse of 0 or below means the position is at or before the chapter start, so only
            // a chapter-level reference is loaded. A verse beyond the chapter's last verse means
            // the position is past the start of the later chapter, which is then named.
            return if (v > prevChapter.lastVerse) {
                verseMapData.loadReference(book, chapter)
            } else if (v > 0) {
                verseMapData.loadReference(book, prevChapter, v.toString())
            } else {
                verseMapData.loadReference(book, prevChapter)
            }
        }

        /**
         * Get best bibleref of bible/commentary books based on relativePosition
         */
        @JvmStatic
        fun findBibleReference(
            relativePosition: Float,
            verseMapData: VerseMapData?
        ): IBibleReference? {
            verseMapData ?: return null

            val books = verseMapData.books
            // preBook trails the loop by one book, so a position falling before a book's first
            // chapter can be placed at the end of the previous book.
            var preBook: VerseMapBookEntryData? = null
            for (book in books) {
                // Books without chapter information
                if (book.chapters.isEmpty()) {
                    // The first chapterless book reached ends the scan with a book-only reference,
                    // whatever the position.
                    return verseMapData.loadReference(book, null)
                }
                // Chooses the first book whose last chapter starts at or after the position; the
                // final book also catches positions beyond every chapter.
                if (book.chapters[book.chapters.size - 1].relativePosition >= relativePosition ||
                    book == books[books.size - 1]
                ) {
                    // The position lies before this book's first chapter. With no earlier book
                    // there is no reference; otherwise verses are interpolated from the previous
                    // book's last chapter toward this book's first.
                    if (book.chapters[0].relativePosition > relativePosition) {
                        return if (preBook == null) {
                            null
                        } else {
                            findBibleReference(
                                relativePosition,
                                preBook,
                                preBook.chapters[preBook.chapters.size - 1],
                                book.chapters[0],
                                verseMapData
                            )
                        }
                    }

                    for (i in book.chapters.indices) {
                        // Stops at the first chapter starting at or past the position, or at the
                        // last chapter for positions beyond them all.
                        if (book.chapters[i].relativePosition >= relativePosition ||
                            i == book.chapters.size - 1
                        ) {
                            if (book.chapters.size == 1) {
                                return verseMapData.loadReference(book, book.chapters[0])
                            }
                            // Index 0 is reached only when the position equals the first chapter's
                            // start, since earlier positions returned above; interpolating toward
                            // chapter 1 then gives verse 0 and a chapter-level reference.
                            return if (i == 0) {
                                findBibleReference(
                                    relativePosition,
                                    book,
                                    book.chapters[0],
                                    book.chapters[1],
                                    verseMapData
                                )
                            } else {
                                // For the last book with a position past its last chapter, v
                                // exceeds the earlier chapter's verse count, and the last chapter
                                // itself is named.
                                findBibleReference(
                                    relativePosition,
                                    book,
                                    book.chapters[i - 1],
                                    book.chapters[i],
                                    verseMapData
                                )
                            }
                        }
                    }
                }
                preBook = book
            }
            // Reached only with an empty book list, since the last book always enters the branch
            // above and every path there returns.
            return null
        }

        /**
         * Calculate verse number from relativePosition
         */
        @JvmStatic
        fun findVerse(
            relativePosition: Float,
            previousChapter: VerseMapChapterEntryData,
            chapter: VerseMapChapterEntryData
        ): Int {
            // The ratio runs from 0 at previousChapter's start to 1 at chapter's start. Positions
            // before previousChapter give zero or negative verses, and positions past chapter give
            // values above lastVerse; callers treat both as boundary cases.
            val nx = chapter.relativePosition
            val pr = previousChapter.relativePosition

            return (previousChapter.lastVerse * ((relativePosition - pr) / (nx - pr))).roundToInt()
        }

        /**
         * Follows the same book and chapter walk as findBibleReference, but returns the reference
         * as plain text in the current locale. Where no verse reference applies, it uses the
         * relative-position index title instead.
         */
        @JvmStatic
        fun findTitle(
            relativePosition: Float,
            relativePositionIndex: ResourceRelativePositionIndex?,
            verseMapData: VerseMapData?
        ): String? {
            verseMapData ?: return null

            val books = verseMapData.books
            var preBook: VerseMapBookEntryData? = null
            for (book in books) {
                // Books without chapter information
                if (book.chapters.isEmpty()) {
                    return verseMapData.loadReference(book, null).renderCurrentLocalePlainText()
                }
                if (book.chapters[book.chapters.size - 1].relativePosition >= relativePosition ||
                    book == books[books.size - 1]
                ) {
                    if (book.chapters[0].relativePosition > relativePosition) {
                        return if (preBook == null) {
                            if (relativePositionIndex != null) {
                                return relativePositionIndex.getRelativePositionTitle(relativePosition)
                            }
                            return null
                        } else {
                            // Unlike findBibleReference, a position between books names the
                            // previous book's last chapter without interpolating a verse.
                            verseMapData.loadReference(
                                preBook,
                                preBook.chapters[preBook.chapters.count() - 1]
                            ).renderCurrentLocalePlainText()
                        }
                    }

                    for (i in book.chapters.indices) {
                        if (book.chapters[i].relativePosition >= relativePosition ||
                            i == book.chapters.size - 1
                        ) {
                            // A book of one chapter has no later boundary to interpolate toward: at
                            // its start the chapter is named, past it the index title is used.
                            if (book.chapters.size == 1) {
                                return if (relativePosition <= book.chapters[0].relativePosition)
                                    verseMapData.loadReference(book, book.chapters[0]).renderCurrentLocalePlainText()
                                else relativePositionIndex?.getRelativePositionTitle(relativePosition)
                            }
                            // curChapter is the earlier chapter of the pair and preChapter the
                            // later one, matching findVerse's parameter order.
                            val (curChapter, preChapter) =
                            if (i == 0) {
                                Pair(book.chapters[0], book.chapters[1])
                            } else {
                                Pair(book.chapters[i - 1], book.chapters[i])
                            }
                            val v = findVerse(
                                relativePosition,
                                curChapter,
                                preChapter
                            )

                            // Past curChapter's last verse the position belongs to the later
                            // chapter, and the index title is returned rather than a reference to
                            // it.
                            if (v > curChapter.lastVerse) {
                                return if (relativePositionIndex != null) {
                                    relativePositionIndex.getRelativePositionTitle(relativePosition)
                                } else {
                                    null
                                }
                            }
                            val ref = if (v > 0) {
                                verseMapData.loadReference(book, curChapter, v.toString())
                            } else {
                                verseMapData.loadReference(book, curChapter)
                            }

                            // A null reference lets the scan continue to the next chapter index,
                            // and after the last index to the next book.
                            if (ref != null) {
                                return ref.renderCurrentLocalePlainText()
                            }
                        }
                    }
                }

                preBook = book
            }
            // Reached with an empty book list, or when every matching chapter loaded a null
            // reference.
            return null
        }

        /**
         * Calculate the top sub-title and check if milestone at position during scroll.
         */
        @JvmStatic
        fun findSubTitle(
            relativePosition: Float,
            relativePositionIndex: ResourceRelativePositionIndex?,
            verseMapData: VerseMapData?,
            resource: Resource,
            subtitleChapter: String
        ): String? {
            verseMapData ?: return null

            val books = verseMapData.books
            var preBook: VerseMapBookEntryData? = null
            for (book in books) {
                // Books without chapter information
                if (book.chapters.isEmpty()) {
                    // Unlike the other lookups, a chapterless book gives no subtitle at all.
                    return null
                }

                if (book.chapters[book.chapters.size - 1].relativePosition >= relativePosition ||
                    book == books[books.size - 1]
                ) {
                    if (book.chapters[0].relativePosition > relativePosition) {
                        // For local resources a page milestone takes priority. The relative
                        // position is mapped through the index to a position for the milestone
                        // index, and the first milestone there whose reference is a page reference
                        // with data type named "page" supplies the text.
                        if (resource.isLocal && relativePositionIndex != null) {
                            val local = resource.localMilestoneIndex
                            val pos =
                                relativePositionIndex.getPosition(relativePosition, WorkState.NONE)
                            @Suppress("ControlFlowWithEmptyBody")
                            if (pos != null && local != null) {
                                for (m in local.getMilestonesAtPosition(pos)) {
                                    if (m.reference is IPageReference && m.reference.dataType.name == "page") {
                                        return m.reference.renderCurrentLocalePlainText()
                                    }
                                }
                            }
                        }
                        return if (preBook != null) {
                            val lastChapter = preBook.chapters[preBook.chapters.size - 1]
                            // subtitleChapter is a format pattern that receives the loaded
                            // reference's chapter as its only argument.
                            String.format(
                                subtitleChapter,
                                verseMapData.loadReference(preBook, lastChapter).chapter
                            )
                        } else {
                            null
                        }
                    }

                    for (i in book.chapters.indices) {
                        if (book.chapters[i].relativePosition >= relativePosition ||
                            i == book.chapters.size - 1
                        ) {
                            // Performs the same page-milestone check as above; here a missing
                            // index leaves pos null, and the check is skipped.
                            if (resource.isLocal) {
                                val local = resource.localMilestoneIndex
                                val pos =
                                    if (relativePositionIndex != null) {
                                        relativePositionIndex.getPosition(relativePosition, WorkState.NONE)
                                    } else {
                                        null
                                    }

                                @Suppress("ControlFlowWithEmptyBody")
                                if (pos != null && local != null) {
                                    for (m in local.getMilestonesAtPosition(pos)) {
                                        if (m.reference is IPageReference && m.reference.dataType.name == "page") {
                                            return m.reference.renderCurrentLocalePlainText()
                                        }
                                    }
                                }
                            }

                            if (book.chapters.size == 1) {
                                // A single-chapter book names its chapter only at or before its
                                // start. Past that point, continue ends the chapter loop and the
                                // scan moves to the next book, or returns null after the last
                                // book.
                                if (relativePosition > book.chapters[0].relativePosition) {
                                    continue
                                }
                                return String.format(
                                    subtitleChapter,
                                    verseMapData.loadReference(book, book.chapters[0]).chapter
                                )
                            }
                            val (curChapter, preChapter) =
                            if (i == 0) {
                                Pair(book.chapters[0], book.chapters[1])
                            } else {
                                Pair(book.chapters[i - 1], book.chapters[i])
                            }
                            val v = findVerse(
                                relativePosition,
                                curChapter,
                                preChapter
                            )
                            // Past the earlier chapter's last verse, continue tries the next
                            // chapter index, and after the last index the next book.
                            if (v > curChapter.lastVerse) {
                                continue
                            }
                            // Only the chapter is shown; the interpolated verse just decides
                            // whether curChapter still applies.
                            val chapter =
                                verseMapData.loadReference(book, curChapter).chapter

                            return String.format(
                                subtitleChapter,
                                chapter
                            )
                        }
                    }
                }

                preBook = book
            }
            // Reached with an empty book list, or when every candidate chapter was skipped by
            // continue.
            return null
        }
    }
}
