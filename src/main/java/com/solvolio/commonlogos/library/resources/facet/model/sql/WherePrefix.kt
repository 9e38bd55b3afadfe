package com.solvolio.commonlogos.library.resources.facet.model.sql

/**
 * The keyword put before a combined clause: WHERE starts the condition, AND extends one.
 */
enum class WherePrefix(val sql: String) {
    WHERE("WHERE"),
    AND("AND")
}
