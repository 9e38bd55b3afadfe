/*
 * Answers milestone and headword queries for one resource from a read-only SQLite file. In that
 * file, tables named References_ plus an encoded data type name map a reference's saved text to an
 * IndexedOffset and IndexedLength, and a Headwords table names the headword table for each
 * language. Each public method opens the file again, closes it through use, and returns null or an
 * empty list when the file is missing or will not open. Reference lookups try an exact match first
 * and then fall back to broader or neighbouring references. Any offsets that are found are turned
 * into positions and text ranges by the owning resource.
 */
package com.solvolio.digitallibrary

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import com.google.common.collect.Lists
import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleDataType
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.datatypes.IDataTypeReferenceRange
import com.solvolio.datatypes.IDayOfYearDataType
import com.solvolio.datatypes.IDayOfYearReference
import com.solvolio.datatypes.IYearMonthDayReference
import com.solvolio.utility.StringUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.data.CursorUtility
import java.io.File
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 * The resource turns indexed offsets into positions and text ranges. No connection is held between
 * calls, because every method reopens databasePath.
 */
class LogosResourceMilestoneIndex(private val resource: LogosResource, private val databasePath: String) : ResourceMilestoneIndex() {
    /**
     * Lists one data type name per References_ table, decoded from the table name. The list is
     * empty when the database cannot be opened.
     */
    override val dataTypeNames: List<String>
        get() {
            val names = ArrayList<String>()
            openDatabase().use { db ->
                if (db == null) {
                    // Returning from inside use still closes the database, because use closes it
                    // in a finally block even on a non-local return.
                    return names
                }
                val tables = getReferenceTableNames(db)
                for (table in tables) {
                    names.add(getDataTypeName(table))
                }
            }
            return names
        }

    override fun getMilestonesInRange(dataTypeName: String, indexedOffset: Int, indexedLength: Int): List<Milestone> {
        // The end offset is exclusive. For example, offset 100 with length 50 gives 150, so rows
        // whose IndexedOffset is 100 through 149 qualify.
        val indexedOffsetEnd = indexedOffset + indexedLength
        val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())

        val milestones = ArrayList<Milestone>()
        openDatabase().use { db ->
            if (db == null) {
                return milestones
            }

            try {
                val table = getTableName(dataTypeName)
                var startOffset: Int? = null
                // Finds the last milestone that starts at or before the range start, so a
                // milestone that began earlier but covers the start is included. With milestones
                // at 80 and 120 and a range of 100 to 150, startOffset becomes 80 and the next
                // query returns both rows.
                db.rawQuery("SELECT Reference, IndexedOffset, IndexedLength FROM " + table + " WHERE IndexedOffset <= " + indexedOffset +
                        " ORDER BY IndexedOffset DESC LIMIT 1 ", null).use { cursor ->
                    if (cursor.moveToNext()) {
                        startOffset = cursor.getInt(1)
                    }
                }
                // If no milestone starts at or before indexedOffset, the search starts at
                // indexedOffset itself, so milestones beginning inside the range are still found.
                if (startOffset == null) {
                    startOffset = indexedOffset
                }

                db.rawQuery("SELECT Reference, IndexedOffset, IndexedLength FROM " + table + " WHERE IndexedOffset >= ? AND IndexedOffset < ? ORDER BY IndexedOffset ASC ",
                        arrayOf<String>(startOffset.toString(), indexedOffsetEnd.toString())).use { cursor ->
                    while (cursor.moveToNext()) {
                        // The Reference column holds only the text after the data type name.
                        // Prefixing the decoded name and a dot rebuilds the full saved form that
                        // tryLoadReference parses, which is the reverse of getDataTypeData.
                        val indexedReference = String.format("%s.%s", getDataTypeName(table), cursor.getString(0))
                        val offset = cursor.getInt(1)
                        val length = cursor.getInt(2)

                        // The loaded reference may be null and is still stored. A row is skipped
                        // only when its position or text range cannot be built.
                        val reference = dataTypeManager.tryLoadReference(indexedReference)
                        val position = resource.createPositionFromIndexedOffset(offset, WorkState.NONE)
                        val range = resource.createTextRangeFromIndexedOffset(offset, length, WorkState.NONE)
                        if (position != null && range != null) {
                            milestones.add(Milestone(reference, position, range))
                        } else {
                            Log.w(TAG, "Failed to create milestone. Reference: " + reference?.saveToString() +
                                    ", Position: " + position + ", TextRange: " + range?.saveToString())
                        }
                    }
                }
            } catch (e: SQLiteException) {
                // An SQL error ends the scan, but the milestones collected before it are still
                // returned.
                Log.w(TAG, e)
            }
        }

        return milestones
    }

    /**
     * Delegates to the private overload, where allowFallback controls whether a nearby reference
     * may be used when no exact match exists.
     */
    override fun getMilestoneTextRange(dataTypeReference: IDataTypeReference, allowFallback: Boolean): ResourceTextRange? {
        var textRange: ResourceTextRange? = null
        openDatabase().use { db ->
            if (db == null) {
                return null
            }
            // The result is copied out of the lambda so that the database is closed before the
            // method returns.
            textRange = getMilestoneTextRange(dataTypeReference, db, allowFallback)
        }
        return textRange
    }

    @Throws(ResourcePositionLoadException::class)
    override fun getMilestonesAtPosition(position: ResourcePosition): List<Milestone> {
        val milestones = ArrayList<Milestone>()
        openDatabase().use { db ->
            if (db == null) {
                return milestones
            }

            // Each table yields at most one milestone: the latest one starting at or before the
            // position. For example, with rows at 10 and 40 and a position of 35, the row at 10 is
            // used. The result therefore holds at most one milestone per data type table.
            val positionOffset = position.indexedOffset
            val tableNames = getReferenceTableNames(db)
            for (tableName in tableNames) {
                val query = String.format("SELECT Reference, IndexedOffset, IndexedLength FROM %s WHERE IndexedOffset <= ? ORDER BY IndexedOffset DESC LIMIT 1 ", tableName)
                // The try sits inside the loop, so an error in one table only skips that table.
                try {
                    db.rawQuery(query, arrayOf<String>(positionOffset.toString())).use { cursor ->
                        if (cursor.moveToFirst()) {
                            val indexedReference = String.format("%s.%s", getDataTypeName(tableName), cursor.getString(0))
                            val offset = cursor.getInt(1)
                            val length = cursor.getInt(2)

                            val reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(indexedReference)
                            val milestonePosition = resource.createPositionFromIndexedOffset(offset, WorkState.NONE)
                            val range = resource.createTextRangeFromIndexedOffset(offset, length, WorkState.NONE)

                            if (milestonePosition != null && range != null) {
                                milestones.add(Milestone(reference, milestonePosition, range))
                            } else {
                                Log.w(TAG, "Failed to create milestone. Reference: " + reference?.saveToString() +
                                        ", Position: " + milestonePosition + ", TextRange: " + range?.saveToString())
                            }
                        }
                    }
                } catch (e: SQLiteException) {
                    Log.w(TAG, e)
                }
            }
        }

        return milestones
    }

    override fun getTextRangeFromHeadword(headword: String, language: String?): ResourceTextRange? {
        var textRange: ResourceTextRange? = null
        openDatabase().use { db ->
            if (db == null) {
                return null
            }

            var headwordForQuery = headword

            // Strip quotation marks.
            headwordForQuery = headwordForQuery.replace("\"", "")

            // The key is built from the headword after its double quotes are removed. Building it
            // lowercases the text for the language, strips accents and maps w to v, to match how
            // the HeadwordKey column is compared.
            headwordForQuery = getHeadwordKeyForHeadword(headwordForQuery, language)

            // Escape single quotes for the SQL string literal.
            headwordForQuery = headwordForQuery.replace("'", "''")

            // The two queries are tried in order: first an exact key match, then a substring LIKE
            // match. In the substring pattern, String.format turns each %% into a single %. The
            // substring query runs only if the exact query found nothing in every table.
            val methods = arrayOf(
                    "select TextSegmentOffset, TextSegmentPastEnd, Headword from %s where HeadwordKey = '%s' order by TextSegmentOffset;",
                    "select TextSegmentOffset, TextSegmentPastEnd, Headword from %s where HeadwordKey LIKE '%%%s%%' order by TextSegmentOffset;")

            headwordLoop@ for (method in methods) {

                // Check every headword table
                for (table in getHeadwordTableNamesInDatabase(db, language)) {
                    val query = String.format(method, table, headwordForQuery)
                    db.rawQuery(query, null).use { cursor ->
                        while (cursor.moveToNext()) {
                            // The exact check compares the stored Headword with the caller's
                            // unmodified headword rather than the key. Both are NFC-normalized, so
                            // composed and decomposed forms of the same accented letter count as
                            // equal.
                            val exactHeadwordMatch: Boolean =
                                    (Normalizer.normalize(cursor.getString(2), Normalizer.Form.NFC) ==
                                            Normalizer.normalize(headword, Normalizer.Form.NFC))
                            // Save the first headword, or save an exact headword.
                            if (textRange == null || exactHeadwordMatch) {
                                // TextSegmentPastEnd is exclusive, so the length is pastEnd minus
                                // offset. For example, 200 and 230 give a length of 30.
                                val offset = cursor.getInt(0)
                                val length = cursor.getInt(1) - offset
                                textRange = resource.createTextRangeFromIndexedOffset(offset, length, WorkState.NONE)
                            }

                            if (exactHeadwordMatch) {
                                // Once an exact match is saved, the remaining rows of this table
                                // are not read. Until then, the first row's range stays in place.
                                break
                            }
                        }
                    }

                    // Stops at the first table that produced a range. Later tables and the
                    // substring query are then skipped, even if they might hold an exact headword.
                    if (textRange != null) {
                        break@headwordLoop
                    }
                }
            }
        }

        return textRange
    }

    /**
     * The pattern is used as a LIKE pattern, so any wildcards the caller puts in it are kept. The
     * limit caps the combined result across all tables.
     */
    override fun getHeadwordOffsetsMatching(headwordPattern: String, language: String?, limit: Int): List<HeadwordOffset> {
        openDatabase().use { db ->
            if (db == null) {
                Log.e(TAG, "Error opening milestone database")
                return emptyList()
            }

            // sqlEscapeString wraps the pattern in single quotes and doubles any quotes inside it,
            // giving a complete SQL string literal. Double quotes are removed before this step.
            val headwordForQuery = DatabaseUtils.sqlEscapeString(headwordPattern.replace("\"", ""))
            // NFD normalization runs on the already quoted literal. It splits accented letters
            // into base letters and combining marks, and leaves the quotes unchanged.
            val normalizedHeadword = Normalizer.normalize(headwordForQuery, Normalizer.Form.NFD)

            val headwordOffsets = ArrayList<HeadwordOffset>()
            for (tableName in getHeadwordTableNamesInDatabase(db, language)) {
                // Grouping by Headword with min(TextSegmentOffset) returns each distinct headword
                // once, at its first occurrence. The SQL limit applies to each table separately.
                val query = String.format("select Headword, min(TextSegmentOffset) from %s where Headword LIKE %s group by Headword order by TextSegmentOffset limit %d;",
                        tableName, normalizedHeadword, limit)

                db.rawQuery(query, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        val headword = cursor.getString(0)
                        val offset = cursor.getInt(1)

                        // Enforces the overall cap. For example, with a limit of 10, if the first
                        // table returns 7 rows and the second returns 6, only the first 3 rows of
                        // the second table are added.
                        if (headwordOffsets.size < limit) {
                            headwordOffsets.add(HeadwordOffset(headword, offset))
                        }
                    }
                }
            }

            return headwordOffsets
        }
    }

    /**
     * When a language is given, only the first table listed for that language is used. If that
     * lookup finds no row or a null name, every listed table is returned instead.
     */
    private fun getHeadwordTableNamesInDatabase(db: SQLiteDatabase, language: String?): Iterable<String> {
        if (!StringUtility.isNullOrEmpty(language)) {
            try {
                db.rawQuery("select TableName from Headwords where Language = ?", arrayOf<String?>(language)).use { cursor ->
                    if (cursor.moveToNext()) {
                        val table = cursor.getString(0)
                        if (table != null) {
                            // Lists.asList with an empty rest array gives a one-element list
                            // holding just this table.
                            return Lists.asList<String>(table, emptyArray<String>())
                        }
                    }
                }
            } catch (e: SQLiteException) {
                Log.w(TAG, e)
                // With a language given, an SQL error here returns no tables rather than falling
                // back to all tables.
                return emptyList()
            }
        }

        val allHeadwordTables = ArrayList<String>()
        try {
            db.rawQuery("select TableName from Headwords", null).use { cursor ->
                val tableNames = CursorUtility.toList(cursor, CursorUtility.toStringScalar())
                allHeadwordTables.addAll(tableNames)
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }

        return allHeadwordTables
    }

    /**
     * Builds the comparison key. For example, "Wörd" with language "de" becomes "wörd", then
     * splits into "wo" plus a combining diaeresis plus "rd", then "word", and finally "vord".
     */
    private fun getHeadwordKeyForHeadword(headword: String, language: String?): String {
        var key = headword

        if (language != null) {
            // Lowercasing follows the rules of the language's locale. Without a language, the case
            // is left as it is.
            val locale = Locale(language)
            key = headword.lowercase(locale)
        }

        // Strip accents so they don't make the search fail.
        key = Normalizer.normalize(key, Normalizer.Form.NFD)
        // After NFD decomposition, accents are separate nonspacing marks (category Mn), so
        // removing every run of them leaves only the base letters.
        key = combiningMarksPattern.matcher(key).replaceAll("")

        // Headword keys treat w and v as the same letter.
        key = key.replace('w', 'v')
        return key
    }

    /**
     * Returns null for a null reference or database. Otherwise it tries the exact lookup chain,
     * then the nearby search if allowed, and converts whichever location is found into a text
     * range.
     */
    private fun getMilestoneTextRange(dtr: IDataTypeReference?, db: SQLiteDatabase?, allowNearest: Boolean): ResourceTextRange? {
        if (dtr == null || db == null) {
            return null
        }

        var resourceLocation = getLocationForReference(dtr, db)

        if (resourceLocation == null && allowNearest) {
            resourceLocation = getLocationNearReference(dtr, db)
        }

        if (resourceLocation != null) {
            return resource.createTextRangeFromIndexedOffset(resourceLocation.offset, resourceLocation.length,
                    WorkState.NONE)
        }

        return null
    }

    /**
     * A more robust version of [getLocationForExactReference] that falls back on the first verse of a book or chapter,
     * the start of a reference range and parallel references in another Bible data type.
     *
     * @param dtr      the data type reference to search for
     * @param db       the database to seek in
     * @param maxDepth for recursive calls
     * @return an [ResourceLocation] representing a character range in the resource
     */
    private fun getLocationForReference(dtr: IDataTypeReference, db: SQLiteDatabase, maxDepth: Int = 2): ResourceLocation? {
        // maxDepth bounds the recursion into the other Bible data type. Starting from 2, one
        // converted lookup runs at depth 1. A conversion back from there would be called with 0
        // and return here at once.
        if (maxDepth <= 0) {
            return null
        }

        var resourceLocation = getLocationForExactReference(dtr, db)

        // Fall back on the first verse of a book or chapter reference.
        if (resourceLocation == null && dtr is IBibleReference) {
            val bibleReference = dtr as IBibleReference
            // A reference with a book but no chapter falls back to chapter 1, verse 1. A reference
            // with a chapter but no verse falls back to verse 1 of that chapter.
            if (bibleReference.chapter == null) {
                val defaultReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(bibleReference.bibleDataType, bibleReference.book, 1, 1)
                if (defaultReference != null) {
                    resourceLocation = getLocationForExactReference(defaultReference, db)
                }
            } else if (bibleReference.verse == null) {
                val defaultReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(bibleReference.bibleDataType, bibleReference.book, bibleReference.chapter, 1.toString())
                if (defaultReference != null) {
                    resourceLocation = getLocationForExactReference(defaultReference, db)
                }
            }
        }

        // For a range, the start reference's location is used. If the end reference is also found,
        // the length is stretched to the end of the end reference's location. For example, a start
        // at 100 with length 20 and an end at 180 with length 15 give a length of 180 + 15 − 100 =
        // 95. If the end is not found, the start's length is kept.
        if (resourceLocation == null && dtr is IDataTypeReferenceRange) {
            val referenceRange = dtr as IDataTypeReferenceRange
            val startReference = referenceRange.startReference
            resourceLocation = getLocationForExactReference(startReference, db)
            if (resourceLocation != null) {
                val endReference = referenceRange.endReference
                val endResourceLocation = getLocationForExactReference(endReference, db)
                if (endResourceLocation != null) {
                    resourceLocation.length = endResourceLocation.offset + endResourceLocation.length - resourceLocation.offset
                }
            }
        }

        // If nothing is found for one data type, look for parallel locations in other data types
        if (resourceLocation == null && dtr is IBibleReference) {
            // The reference's data type is cast to IBibleDataType, and another Bible data type
            // present in the database is looked up for a parallel reference.
            val bibleDataType = (dtr as IDataTypeReference).dataType as IBibleDataType
            val otherBibleDataType = getOtherBibleDataType(bibleDataType, db)
            if (otherBibleDataType != null) {
                val otherDtr = dtr.convertToBibleDataType(otherBibleDataType)
                if (otherDtr != null) {
                    resourceLocation = getLocationForReference(otherDtr, db, maxDepth - 1)
                }
            }
        }

        if (resourceLocation == null) {
            // A warning is logged at each level of recursion that finds nothing.
            Log.w(TAG, "Failed to get location of " + dtr.saveToString())
        }

        return resourceLocation
    }

    /**
     * Runs only after the exact chain has failed. A range is searched by its start reference only.
     * Bible references go through neighbouring verses, detailed matches, chapter and book.
     * Day-of-year references go through day and month. Dates go through the following days.
     */
    private fun getLocationNearReference(dtr: IDataTypeReference, db: SQLiteDatabase): ResourceLocation? {
        var searchDtr = dtr
        if (searchDtr is IDataTypeReferenceRange) {
            searchDtr = searchDtr.startReference
        }

        var resourceLocation: ResourceLocation? = null

        if (searchDtr is IBibleReference) {

            // Milestones may be stored under another Bible data type, so search that one as well.
            val originalDataType = (searchDtr as IBibleReference).dataType as IBibleDataType
            val fallbackBibleDataType = getOtherBibleDataType(originalDataType, db)
            val bibleReference = searchDtr as IBibleReference
            if (bibleReference.verse != null) {

                // Try up to three verses before and after the reference, in both data types.
                val verseRefs = ArrayList<IBibleReference?>()
                // Neighbours are collected from nearest to farthest. At each distance, the
                // previous verse comes before the next one, and each is followed by its conversion
                // to the fallback data type. A conversion may be null and is removed below.
                var nextBefore: IBibleReference? = (bibleReference as IBibleReference).bibleReferenceAtPreviousVerse
                var nextAfter: IBibleReference? = bibleReference.bibleReferenceAtNextVerse
                for (i in 0..2) {
                    if (nextBefore != null) {
                        verseRefs.add(nextBefore)
                        if (fallbackBibleDataType != null) {
                            verseRefs.add(nextBefore.convertToBibleDataType(fallbackBibleDataType))
                        }

                        // Stepping only while i is below 2 keeps each direction to at most three
                        // verses.
                        if (i < 2) {
                            nextBefore = nextBefore.bibleReferenceAtPreviousVerse
                        }
                    }

                    if (nextAfter != null) {
                        verseRefs.add(nextAfter)
                        if (fallbackBibleDataType != null) {
                            verseRefs.add(nextAfter.convertToBibleDataType(fallbackBibleDataType))
                        }

                        if (i < 2) {
                            nextAfter = nextAfter.bibleReferenceAtNextVerse
                        }
                    }
                }

                // Remove null references
                val trimmedVerseRefs: MutableList<IBibleReference> = ArrayList()
                for (dr in verseRefs) {
                    if (dr != null) {
                        trimmedVerseRefs.add(dr)
                    }
                }

                // The first neighbour with an exact match wins, so nearer verses take priority.
                for (dr in trimmedVerseRefs) {
                    if (resourceLocation != null) {
                        break
                    }

                    resourceLocation = getLocationForExactReference(dr, db)
                }
            }

            // Look for a range starting at the reference or a more detailed reference.
            if (resourceLocation == null) {
                // Looks for a range that begins at this reference or for a more detailed reference
                // under it. The original data type is tried first, then the converted one.
                resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(searchDtr, db)

                if (resourceLocation == null && fallbackBibleDataType != null) {
                    val convertedSearchDtr = bibleReference.convertToBibleDataType(fallbackBibleDataType)
                    if (convertedSearchDtr != null) {
                        resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(convertedSearchDtr, db)
                    }
                }
            }

            // If we didn't find a verse, fall back on the chapter
            if (resourceLocation == null && bibleReference.verse != null) {
                // Builds a chapter-only reference from the book and chapter of the requested
                // verse.
                val bibleDataType: IBibleDataType = CommonDataTypes.getInstance().bibleDataType
                val chapterSearchDtr = bibleDataType.tryCreateReference(bibleReference.bibleDataType, bibleReference.book, bibleReference.chapter)

                resourceLocation = getLocationForExactReference(chapterSearchDtr, db)
                if (resourceLocation == null && fallbackBibleDataType != null) {
                    val convertedSearchDtr = chapterSearchDtr.convertToBibleDataType(fallbackBibleDataType)
                    if (convertedSearchDtr != null) {
                        resourceLocation = getLocationForExactReference(convertedSearchDtr, db)
                    }
                }
            }

            // If we didn't find a chapter, fall back to beginning of the book.
            if (resourceLocation == null && bibleReference.chapter != null) {
                val bibleDataType: IBibleDataType = CommonDataTypes.getInstance().bibleDataType
                val bookSearchDtr = bibleDataType.tryCreateReference(bibleReference.bibleDataType, bibleReference.book)

                resourceLocation = getLocationForExactReference(bookSearchDtr, db)
                if (resourceLocation == null && fallbackBibleDataType != null) {
                    // Try one more data type with milestone markup. If that doesn't work, we're out of luck.
                    val convertedSearchDtr = bookSearchDtr.convertToBibleDataType(fallbackBibleDataType)
                    if (convertedSearchDtr != null) {
                        resourceLocation = getLocationForExactReference(convertedSearchDtr, db)
                    }
                }
            }

            // Look for a range starting at the chapter or a more detailed reference within it.
            if (resourceLocation == null && bibleReference.verse != null) {
                val bibleDataType: IBibleDataType = CommonDataTypes.getInstance().bibleDataType
                val chapterSearchDtr = bibleDataType.tryCreateReference(bibleReference.bibleDataType, bibleReference.book, bibleReference.chapter)

                resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(chapterSearchDtr, db)
                if (resourceLocation == null && fallbackBibleDataType != null) {
                    val convertedSearchDtr = chapterSearchDtr.convertToBibleDataType(fallbackBibleDataType)
                    if (convertedSearchDtr != null) {
                        resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(convertedSearchDtr, db)
                    }
                }
            }

            // Look for a range starting at the book or a more detailed reference within it.
            if (resourceLocation == null && bibleReference.chapter != null) {
                val bibleDataType: IBibleDataType = CommonDataTypes.getInstance().bibleDataType
                val bookSearchDtr = bibleDataType.tryCreateReference(bibleReference.bibleDataType, bibleReference.book)

                resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(bookSearchDtr, db)
                if (resourceLocation == null && fallbackBibleDataType != null) {
                    val convertedSearchDtr = bookSearchDtr.convertToBibleDataType(fallbackBibleDataType)
                    if (convertedSearchDtr != null) {
                        resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(convertedSearchDtr, db)
                    }
                }
            }
        } else if (searchDtr is IDayOfYearReference) {

            // Fall back from the reading to the day, then from the day to the month
            resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(searchDtr, db)

            val dayOfYearSearchDtr = (searchDtr as IDayOfYearReference)
            // Follows the same order as the Bible case. After a detailed search on the full
            // reference, exact day and exact month lookups run first. Only then do detailed
            // searches for the day and the month run, each with the parts after it set to null.
            if (resourceLocation == null && dayOfYearSearchDtr.reading != null) {
                val refTemp = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dayOfYearSearchDtr.dataType as IDayOfYearDataType, dayOfYearSearchDtr.month, dayOfYearSearchDtr.day, null)
                resourceLocation = getLocationForExactReference(refTemp, db)
            }

            if (resourceLocation == null && dayOfYearSearchDtr.day != null) {
                val refTemp = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dayOfYearSearchDtr.dataType as IDayOfYearDataType, dayOfYearSearchDtr.month, null, null)
                resourceLocation = getLocationForExactReference(refTemp, db)
            }

            if (resourceLocation == null && dayOfYearSearchDtr.reading != null) {
                val refTemp = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dayOfYearSearchDtr.dataType as IDayOfYearDataType, dayOfYearSearchDtr.month, dayOfYearSearchDtr.day, null)
                resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(refTemp, db)
            }

            if (resourceLocation == null && dayOfYearSearchDtr.day != null) {
                val refTemp = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dayOfYearSearchDtr.dataType as IDayOfYearDataType, dayOfYearSearchDtr.month, null, null)
                resourceLocation = getLocationOfReferenceRangeStartOrMoreDetailedReference(refTemp, db)
            }
        } else if (searchDtr is IYearMonthDayReference) {
            // Search up to ten days after a date that is unavailable.

            var ymdReference = searchDtr as IYearMonthDayReference
            var searchCount = 0
            // Only later dates are tried, up to ten of them. The requested date itself is not
            // retried here, because the exact chain has already failed for it.
            while (searchCount < 10 && resourceLocation == null) {
                ymdReference = ymdReference.tomorrow()
                resourceLocation = getLocationForExactReference(ymdReference, db)
                searchCount++
            }
        }

        return resourceLocation
    }

    /**
     * Used to retrieve a character range from a SQLite database if the data type reference passed in is saved exactly in the
     * database.
     *
     * @param dtr the data type reference to use as a search key
     * @param db  the database to seek in
     * @return an [ResourceLocation] representing a character range in the resource
     */
    private fun getLocationForExactReference(dtr: IDataTypeReference, db: SQLiteDatabase): ResourceLocation? {
        // The table comes from the data type name. The lookup key is the saved string with
        // everything through its first dot removed.
        val dataTypeName = dtr.dataType.name
        val indexedReference = dtr.saveToString()

        var location: ResourceLocation? = null

        val table = getTableName(dataTypeName)
        // Checking that the table exists first means a data type the resource lacks returns null
        // without a logged SQL error.
        if (doesTableExist(table, db)) {
            // If several rows share the reference, LIMIT 1 keeps just one of them.
            val query = String.format("SELECT IndexedOffset, IndexedLength FROM %s WHERE Reference = ? LIMIT 1", table)

            try {
                db.rawQuery(query, arrayOf(getDataTypeData(indexedReference)))?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        location = ResourceLocation()
                        // The not-null assertions are needed because location is a captured var,
                        // which Kotlin cannot smart-cast inside the lambda.
                        location!!.offset = cursor.getInt(0)
                        location!!.length = cursor.getInt(1)
                    }
                }
            } catch (e: SQLiteException) {
                Log.w(TAG, e)
            }
        }

        return location
    }

    /**
     * Used to retrieve a character range from a SQLite database if the resource doesn't directly contain the queried reference
     * but does contain a range starting with it or a more detailed reference.
     *
     * @param dtr the data type reference to use as a search key
     * @param db  the database to seek in
     * @return an [ResourceLocation] representing a character range in the resource
     */
    private fun getLocationOfReferenceRangeStartOrMoreDetailedReference(dtr: IDataTypeReference, db: SQLiteDatabase): ResourceLocation? {
        val dataTypeName = dtr.dataType.name

        var location: ResourceLocation? = null

        val table = getTableName(dataTypeName)
        if (doesTableExist(table, db)) {
            val indexedReference = dtr.saveToString()
            val query = String.format("SELECT IndexedOffset, IndexedLength FROM %s WHERE Reference LIKE ? OR Reference LIKE ? LIMIT 1", table)

            try {
                val data = getDataTypeData(indexedReference)
                // String.format turns %% into the LIKE wildcard %. Given a key X, the patterns
                // match stored references that start with X followed by "-" (a range starting at
                // X) or by "." (a more detailed reference under X).
                val where = arrayOf<String>(String.format("%s-%%", data), String.format("%s.%%", data))

                db.rawQuery(query, where)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        location = ResourceLocation()
                        location!!.offset = cursor.getInt(0)
                        location!!.length = cursor.getInt(1)
                    }
                }
            } catch (e: SQLiteException) {
                Log.w(TAG, e)
            }
        }

        return location
    }

    private fun getDataTypeData(reference: String): String {
        // Removes everything through the first dot. For example, "A.b.c" becomes "b.c". Without a
        // dot, indexOf returns −1, so the index becomes 0 and the whole string is returned.
        val index = reference.indexOf('.') + 1
        return reference.substring(index)
    }

    /**
     * Reads the names of all milestone reference tables in the database.
     *
     * @param db database to read reference table names from
     * @return the names of the reference tables
     */
    private fun getReferenceTableNames(db: SQLiteDatabase): List<String> {
        val namesList = ArrayList<String>()

        try {
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'References_%'", null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Each name still carries the References_ prefix, which getDataTypeName
                    // strips.
                    namesList.add(cursor.getString(0))
                }
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }

        return namesList
    }

    private fun getTableName(dataTypeName: String): String {
        // Encodes the data type name so it can be used as a table name. getDataTypeName reverses
        // this by removing the prefix and decoding.
        return String.format("References_%s", StringUtility.sqlEncodeTableName(dataTypeName))
    }

    private fun getDataTypeName(tableName: String): String {
        // Removes exactly the length of the References_ prefix. The input is expected to carry
        // that prefix.
        return StringUtility.sqlDecodeTableName(tableName.substring("References_".length))
    }

    // Finds a Bible data type, other than the given one, that has a reference table in the database. The first one
    // found is used.
    private fun getOtherBibleDataType(originalDataType: IBibleDataType, db: SQLiteDatabase): IBibleDataType? {

        // Stays null when no other Bible table exists or the query fails. Tables are checked in
        // the order sqlite_master returns them.
        var otherBibleDataType: IBibleDataType? = null
        val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())

        try {
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'References_%'", null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val table = cursor.getString(0)
                    val dataType = dataTypeManager.getDataType(getDataTypeName(table))

                    // Data type names the manager does not resolve to a Bible data type are
                    // skipped.
                    if (dataType is IBibleDataType && dataType != originalDataType) {
                        otherBibleDataType = dataType
                        break
                    }
                }
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }

        return otherBibleDataType
    }

    private fun doesTableExist(tableName: String, db: SQLiteDatabase): Boolean {
        var tableExists = false

        try {
            // The table name is passed as an escaped, quoted SQL literal. The check is true as
            // soon as one row comes back.
            val query = String.format("select 1 from sqlite_master where type='table' and name=%s", DatabaseUtils.sqlEscapeString(tableName))
            db.rawQuery(query, null)?.use { cursor -> tableExists = cursor.moveToFirst() }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }

        return tableExists
    }

    private fun openDatabase(): SQLiteDatabase? {
        val databaseFile = File(databasePath)
        if (!databaseFile.exists()) {
            Log.w(TAG, "Database file did not exist " + databaseFile.absolutePath)
            return null
        }

        var db: SQLiteDatabase? = null

        try {
            // Opened read-only, with NO_LOCALIZED_COLLATORS so Android does not set up its locale
            // collators. The caller owns the handle and closes it through use.
            db = SQLiteDatabase.openDatabase(databaseFile.absolutePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.OPEN_READONLY)
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }

        return db
    }

    // This is only used internally to populate a resource range
    private class ResourceLocation {
        /**
         * These hold the values of the IndexedOffset and IndexedLength columns. They are mutable
         * so that getLocationForReference can stretch the length to cover a whole reference range.
         */
        var offset: Int = 0
        var length: Int = 0
    }

    companion object {
        /**
         * Matches one or more nonspacing marks (category Mn). It is compiled once and shared by
         * every instance.
         */
        private val combiningMarksPattern = Pattern.compile("\\p{Mn}+")
        private val TAG = LogosResourceMilestoneIndex::class.java.name
    }
}
