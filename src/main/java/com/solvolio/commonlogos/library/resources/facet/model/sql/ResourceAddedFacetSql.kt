/*
 * Counts catalog records whose AddedUtc is within the last 1, 7, 14 or 30 days, and maps a
 * bucket's term id back to its where clause. The cutoffs are computed once, when the object is
 * built, so a long-lived instance keeps the same epoch-second thresholds.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount
import java.util.concurrent.TimeUnit

class ResourceAddedFacetSql: FacetSqlBase(), IFacetSql {
    private val whereAddedToday = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(1)}"
    private val whereAddedLast7Days = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(7)}"
    private val whereAddedLast14Days = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(14)}"
    private val whereAddedLast30Days = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(30)}"

    override fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
        val timeMap = mapOf(
                "today" to whereAddedToday,
                "7days" to whereAddedLast7Days,
                "14days" to whereAddedLast14Days,
                "30days" to whereAddedLast30Days
        )
        // Runs one query per bucket. The windows overlap, so a record added yesterday counts in
        // all four buckets. mapOf keeps insertion order, so the rows that remain come out with
        // today first.
        return timeMap.map {
            val sql = "SELECT '${it.key}', count(*) from Records where ${it.value} ${getOtherFilterCriteria(facetContext, WherePrefix.AND)}"
            runSqlToGetCounts(sql)
        }.flatten().filter { it.count > 0 }
    }

    override fun getResourceFilterForTermId(id: String): SqlStatement {
        // Ids that are not listed fall back to the 30-day clause.
        val whereClause = when(id) {
            "today" -> whereAddedToday
            "7days" -> whereAddedLast7Days
            "14days" -> whereAddedLast14Days
            else -> whereAddedLast30Days
        }
        return SqlStatement(where = whereClause)
    }

    /**
     * Example: at 1,700,000,000 seconds with daysAgo 7, this subtracts 604,800 and returns
     * 1,699,395,200.
     */
    private fun getTimeSince1970UpToDaysAgo(daysAgo: Int): Int {
        return (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.DAYS.toSeconds(daysAgo.toLong())).toInt()
    }
}
