package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.digitallibrary.ValueCount

/**
 * The catalog stores multi-valued columns joined with tabs, so a GROUP BY counts whole joined
 * lists; this splits them back into single values and recounts.
 */
object DenormalisationCorrection {
    const val SEPARATOR = '\t'

    /**
     * Adds each row's count to every distinct value in its joined list; blank values are dropped.
     * Highest count first.
     */
    fun splitJoinedValues(valueCounts: List<ValueCount>, separator: Char = SEPARATOR): List<ValueCount> {
        val countsByValue = mutableMapOf<String, Int>().withDefault { 0 }
        for ((joined, count) in valueCounts) {
            joined.split(separator).map { it.trim() }.filter { it.isNotEmpty() }.distinct().forEach { value ->
                countsByValue[value] = countsByValue.getValue(value) + count
            }
        }
        return countsByValue.map { ValueCount(it.key, it.value) }.sortedByDescending { it.count }
    }

    /**
     * Matches records whose tab-joined column holds value as one whole entry (alone, first, last or
     * in the middle).
     */
    fun joinedValueClause(column: String, value: String): String {
        val quoted = DatabaseUtils.sqlEscapeString(value)
        return "($column = $quoted OR " +
                "$column LIKE $quoted || char(9) || '%' OR " +
                "$column LIKE '%' || char(9) || $quoted OR " +
                "$column LIKE '%' || char(9) || $quoted || char(9) || '%')"
    }
}
