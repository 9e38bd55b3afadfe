/*
 * Builds subject facet counts and filters over the tab-separated Subjects column. Counting groups
 * records by their whole Subjects string, and SubjectProcessor then folds those rows into the
 * children of the given parent. Filtering turns a selected subject back into LIKE patterns.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount

class SubjectFacetSql: FacetSqlBase(), IHeirarchyFacetSql {
	private val subjectProcessing = SubjectProcessor()

	override fun getFacetCounts(facetContext: FacetContext, parent: String): List<ValueCount> {
		val sql = "SELECT Subjects, count(*) FROM Records WHERE Subjects != '' ${getOtherFilterCriteria(facetContext, WherePrefix.AND)} GROUP BY 1"
		val results = runSqlToGetCounts(sql)
		return subjectProcessing.getChildSubjectsFromMultiValueTree(results, parent)
	}

	override fun getResourceFilterForTermId(termId: String): SqlStatement {
		// Single quotes are doubled so that the term stays inside the SQL literal.
		val escapedId = termId.replace("'", "''")
		val whereClause = when (isChinese(escapedId)) {
			true -> "(Subjects LIKE '%$escapedId%')"
			// Each entry must either equal the term plus a dot or start with the term plus "--",
			// at the start of the column or after a tab; for example, History matches
			// "Art.\tHistory--Europe."
			false -> "(" +
					"Subjects LIKE '$escapedId.' OR " +
					"Subjects LIKE '$escapedId.' || char(9) || '%' OR " +
					"Subjects LIKE '$escapedId--%' OR " +
					// Include the termId when it's not the initial term
					"Subjects LIKE '%' || char(9) || '$escapedId.' OR " +
					"Subjects LIKE '%' || char(9) || '$escapedId.' || char(9) || '%' OR " +
					"Subjects LIKE '%' || char(9) || '$escapedId--%'" +
					")"
		}
		return SqlStatement(where = whereClause)
	}

	/**
	 * Only the first character is checked against the 0x4E00–0x9FA5 range, and an empty string
	 * counts as not Chinese.
	 */
	private fun isChinese(str: String): Boolean {
		if (str.isEmpty()) return false
		val c = str.toCharArray()[0]
		return (c.code in (0x4E00..0x9FA5))
	}
}
