/*
 * Holds a column name and a where clause as a value object, compared and hashed by both fields.
 */
package com.solvolio.commonlogos.library.resources.facet.model

class SqlStatement(val column: String? = "", val where: String = "") {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SqlStatement) return false

        if (column != other.column) return false
        if (where != other.where) return false

        return true
    }

    override fun hashCode(): Int {
        // A null column hashes to 0 through Kotlin's nullable hashCode extension.
        var result = column.hashCode()
        result = 31 * result + where.hashCode()
        return result
    }

    override fun toString(): String {
        return "SqlStatement(column=$column, where=$where)"
    }
}
