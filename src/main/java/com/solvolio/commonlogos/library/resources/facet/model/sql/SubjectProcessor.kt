/*
 * Rolls multi-value subject rows up into counts for the direct children of a parent subject. Each
 * row is split into entries, and the entries under the parent are cut to one level below it. The
 * row's count is then added once for each distinct child, and the totals are returned highest
 * first.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.digitallibrary.ValueCount

class SubjectProcessor {
    fun getChildSubjectsFromMultiValueTree(
        valueCounts: List<ValueCount>,
        parent: String = "",
        levelSeparator: String = "--",
        subjectSeparator: Char = '\t'
    ): List<ValueCount> {
        val level = getLevel(parent, levelSeparator)
        val childParentPrefix = if (parent.isEmpty()) "" else "$parent$levelSeparator"

        val results = mutableMapOf<String, Int>().withDefault { 0 }
        valueCounts.forEach { valueCount ->
            val (multivalueString, count) = valueCount
            // Example: with parent History (level 1) and the row
            // "History--Europe--France.\tHistory--Asia." with count 3, History--Europe and
            // History--Asia each gain 3. distinct stops a row from counting one child twice.
            multivalueString.split(subjectSeparator)
                .filter { eachValueString ->
                    eachValueString.startsWith(childParentPrefix)
                }.let { filteredValueString ->
                    removeTrailingDot(filteredValueString)
                }.mapNotNull { eachValueString ->
                    getSubjectAtLevel(eachValueString, level + 1, levelSeparator)
				}.distinct().forEach { subjectName ->
					// add to the count total
					results[subjectName] = results.getValue(subjectName).plus(count)
				}
		}
		// sortedByDescending is stable, so children with equal counts keep the order in which they
		// were first seen.
		val resultValueCountList = results.map { ValueCount(it.key, it.value) }
		// sort by frequency in descending order (highest to lowest)
		return resultValueCountList.sortedByDescending {it.count}
	}

	private fun removeTrailingDot(subjectList: List<String>): List<String> {
		return subjectList.map { if (it.endsWith('.')) it.dropLast(1) else it }
	}

	/**
	 * Counts only the non-empty segments, so an empty parent is level 0 and its children are the
	 * top-level subjects.
	 */
	private fun getLevel(subject: String, separator: String): Int {
		return subject.split(separator).count { it.isNotEmpty() }
	}

	private fun getSubjectAtLevel(inputSubject: String, level: Int, separator: String): String? {
		val tree = inputSubject.split(separator)
		return when(tree.size < level) {
			true -> null
			false -> tree.subList(0, level).joinToString(separator)
		}
	}
}
