/*
 * Counts catalog records whose LastUpdatedUtc is within the last 1, 7, 14 or 30 days, and maps a
 * bucket's term id back to its where clause. All four cutoffs are fixed when the object is
 * constructed, so both methods compare against the same thresholds for as long as the instance
 * lives.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount
import java.util.concurrent.TimeUnit

class ResourceUpdatedFacetSql: FacetSqlBase(), IFacetSql {
    private val whereUpdatedToday = "LastUpdatedUtc >= ${getTimeSince1970UpToDaysAgo(1)}"
    private val whereUpdatedLast7Days = "LastUpdatedUtc >= ${getTimeSince1970UpToDaysAgo(7)}"
    private val whereUpdatedLast14Days = "LastUpdatedUtc >= ${getTimeSince1970UpToDaysAgo(14)}"
    private val whereUpdatedLast30Days = "LastUpdatedUtc >= ${getTimeSince1970UpToDaysAgo(30)}"

    override fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
        val timeMap = mapOf(
                "today" to whereUpdatedToday,
                "7days" to whereUpdatedLast7Days,
                "14days" to whereUpdatedLast14Days,
                "30days" to whereUpdatedLast30Days
        )
        // Runs a separate count query for each bucket. A record updated today falls inside every
        // window, so it is counted four times. Rows follow map insertion order, and zero counts
        // are dropped.
        return timeMap.map {
            val sql = "SELECT '${it.key}', count(*) from Records where ${it.value} ${getOtherFilterCriteria(facetContext, WherePrefix.AND)}"
            runSqlToGetCounts(sql)
        }.flatten().filter { it.count > 0 }
    }

    /**
     * Any id that is not one of the first three falls back to the 30-day clause.
     */
    override fun getResourceFilterForTermId(id: String): SqlStatement {
        val whereClause = when(id) {
            "today" -> whereUpdatedToday
            "7days" -> whereUpdatedLast7Days
            "14days" -> whereUpdatedLast14Days
            else -> whereUpdatedLast30Days
        }
        return SqlStatement(where = whereClause)
    }

    /**
     * Returns the epoch seconds at midnight-independent offset daysAgo × 86,400 before now; for
     * example, 1 day before 1,700,000,000 gives 1,699,913,600.
     */
    private fun getTimeSince1970UpToDaysAgo(daysAgo: Int): Int {
        return (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.DAYS.toSeconds(daysAgo.toLong())).toInt()
    }
}
