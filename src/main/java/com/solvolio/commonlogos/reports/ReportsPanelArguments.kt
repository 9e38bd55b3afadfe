/*
 * Holds the reference, text, title and template that open a reports reading panel, with value
 * equality over all four fields.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.commonlogos.reading.ReadingPanelArguments

class ReportsPanelArguments(
    val reference: String?,
    val text: String?,
    val title: String?,
    val template: String?,
) : ReadingPanelArguments() {
    /**
     * @return True if this object contains no reference, text, or title.
     */
    fun isEmpty(): Boolean =
        reference.isNullOrEmpty() && text.isNullOrEmpty() && title.isNullOrEmpty()

    /**
     * @return True if this object contains a reference, text, or title.
     */
    fun isNotEmpty(): Boolean = !isEmpty()

    /**
     * Equality includes template while isEmpty ignores it, so two instances that are both empty by
     * isEmpty but have different templates are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportsPanelArguments) return false
        return reference == other.reference && text == other.text && title == other.title &&
            template == other.template
    }

    override fun hashCode(): Int {
        // Combines the fields in the same order as equals with the 31-multiplier pattern, and null
        // fields add 0, so equal objects always give equal hashes.
        var result = reference?.hashCode() ?: 0
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (template?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ReportsPanelArguments(reference=$reference, text=$text, title=$title, " +
            "template=$template)"
    }
}
