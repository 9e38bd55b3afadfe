package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm

/**
 * Joins the non-blank clauses with AND, each in parentheses; with a prefix, a non-empty result
 * starts with it. No clauses give "".
 */
fun combineClauses(clauses: List<String>, prefix: WherePrefix? = null): String {
    val combined = clauses.filter { it.isNotBlank() }.joinToString(" AND ") { "(${it.trim()})" }
    return when {
        combined.isEmpty() -> ""
        prefix == null -> combined
        else -> " ${prefix.sql} $combined "
    }
}

fun combineClauses(clauses: Array<String>, prefix: WherePrefix? = null): String =
    combineClauses(clauses.asList(), prefix)

/**
 * The where clause of every applied term, joined with AND, for the library list query.
 */
fun combineTermClauses(terms: List<FacetTerm>): String =
    combineClauses(terms.map { it.resourceFilter.where })
