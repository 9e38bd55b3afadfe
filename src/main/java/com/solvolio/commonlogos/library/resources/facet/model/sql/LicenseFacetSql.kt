/*
 * Counts catalog records as permanent or temporary and turns a chosen term back into its where
 * clause. The expiring resource ids are read once, when the object is built, then escaped with
 * sqlEscapeString and joined into matching IN and NOT IN clauses that both methods reuse.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.LicenseFacetCategory
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.ValueCount

class LicenseFacetSql: FacetSqlBase(), IFacetSql {
	companion object {
		const val COUNT_STRING = "count(*)"
	}

	private val temporaryResourceIds = when (LicenseFacetCategory.ENABLED) {
		true -> LicenseManager.getInstance().expiringResourceIds
		false -> listOf()
	}
	private val temporaryResourcesJoined = temporaryResourceIds.joinToString { DatabaseUtils.sqlEscapeString(it) }
	private val temporaryResourcesClause = "resourceId in ($temporaryResourcesJoined) "
	private val permanentResourcesClause = "resourceId not in ($temporaryResourcesJoined) "

	override fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
		// Both halves add the same other-filter criteria, so each label is counted over the same
		// filtered records, and labels with a zero count are dropped below.
		var sql = "select 'permanent', $COUNT_STRING from Records where $permanentResourcesClause${getOtherFilterCriteria(facetContext, WherePrefix.AND)} "
		sql +=    "UNION select 'temporary', $COUNT_STRING from Records where $temporaryResourcesClause ${getOtherFilterCriteria(facetContext, WherePrefix.AND)}"
		return runSqlToGetCounts(sql).filter {
			it.count > 0
		}
	}

	override fun getResourceFilterForTermId(id: String): SqlStatement {
		// Any id other than "permanent" selects the temporary clause.
		val whereClause = if(id == "permanent") permanentResourcesClause else temporaryResourcesClause
		return SqlStatement(where = whereClause)
	}
}
